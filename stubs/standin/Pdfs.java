// Stand-in for the GED / Cybble servers (see StandInServer): PDF, text and image work of the stand-in server (pdfbox 2.0).
package standin;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

final class Pdfs {
    static final Set<String> IMAGES = Set.of("jpg", "jpeg", "png", "gif", "bmp");
    static final Set<String> TEXTS = Set.of("txt", "csv", "xml", "html", "htm", "json", "md", "log");

    private Pdfs() { }

    static String text(byte[] data, String ext) {
        try {
            if ("pdf".equals(ext)) {
                try (PDDocument d = PDDocument.load(data)) { return new PDFTextStripper().getText(d); }
            }
            if (TEXTS.contains(ext)) return new String(data, StandardCharsets.UTF_8);
            if ("docx".equals(ext)) {
                try (var x = new org.apache.poi.xwpf.extractor.XWPFWordExtractor(new org.apache.poi.xwpf.usermodel.XWPFDocument(new ByteArrayInputStream(data)))) { return x.getText(); }
            }
        } catch (Throwable ignored) { }
        return "";
    }

    static int pages(byte[] data, String ext) {
        if (!"pdf".equals(ext)) return 1;
        try (PDDocument d = PDDocument.load(data)) { return d.getNumberOfPages(); } catch (IOException e) { return 1; }
    }

    /** JPEG of the first page (PDF), of the image scaled, or of a label for other files. */
    static byte[] thumb(byte[] data, String ext, String name, int width) throws IOException {
        BufferedImage src = null;
        try {
            if ("pdf".equals(ext)) {
                try (PDDocument d = PDDocument.load(data)) { src = new PDFRenderer(d).renderImageWithDPI(0, width > 200 ? 100 : 40); }
            } else if (IMAGES.contains(ext)) src = ImageIO.read(new ByteArrayInputStream(data));
        } catch (Throwable ignored) { }
        if (src == null) return jpeg(label(width, width * 4 / 3, "." + ext, name));
        int h = Math.max(1, src.getHeight() * width / Math.max(1, src.getWidth()));
        BufferedImage out = new BufferedImage(width, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, h);
        g.drawImage(src, 0, 0, width, h, null);
        g.dispose();
        return jpeg(out);
    }

    static BufferedImage label(int w, int h, String big, String small) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF4F6F8));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x33506E));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, w / 6)));
        g.drawString(big == null ? "" : big, w / 10, h / 2);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, w / 16)));
        g.drawString(small == null ? "" : small, w / 10, h / 2 + w / 8);
        g.dispose();
        return img;
    }

    static byte[] jpeg(BufferedImage img) throws IOException { return encode(img, "jpg"); }

    static byte[] png(BufferedImage img) throws IOException { return encode(img, "png"); }

    private static byte[] encode(BufferedImage img, String fmt) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, fmt, out);
        return out.toByteArray();
    }

    /** A one-or-more page PDF holding the lines of text. */
    static byte[] textPdf(String title, List<String> lines) throws IOException {
        try (PDDocument d = new PDDocument()) {
            addTextPages(d, title, lines);
            return save(d);
        }
    }

    private static void addTextPages(PDDocument d, String title, List<String> lines) throws IOException {
        int i = 0;
        do {
            PDPage page = new PDPage(PDRectangle.A4);
            d.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA_BOLD, 16);
                cs.newLineAtOffset(60, 720);
                cs.showText(latin(title));
                cs.setFont(PDType1Font.HELVETICA, 11);
                for (int n = 0; n < 50 && i < lines.size(); n++, i++) {
                    cs.newLineAtOffset(0, n == 0 ? -30 : -14);
                    cs.showText(latin(lines.get(i)));
                }
                cs.endText();
            }
        } while (i < lines.size());
    }

    static String latin(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) b.append(c >= 32 && c < 127 || c >= 160 && c <= 255 ? c : c == '\t' ? ' ' : '?');
        return b.toString();
    }

    /** One PDF made of the given files (PDFs appended, images as pages, other files as a text page). */
    static byte[] merge(List<byte[]> datas, List<String> exts, List<String> names) throws IOException {
        PDFMergerUtility m = new PDFMergerUtility();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.setDestinationStream(out);
        for (int i = 0; i < datas.size(); i++) m.addSource(new ByteArrayInputStream(asPdf(datas.get(i), exts.get(i), names.get(i))));
        if (datas.isEmpty()) return textPdf("Aucun document", List.of());
        m.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        return out.toByteArray();
    }

    static byte[] asPdf(byte[] data, String ext, String name) throws IOException {
        if ("pdf".equals(ext)) return data;
        if (IMAGES.contains(ext)) {
            try (PDDocument d = new PDDocument()) {
                PDImageXObject img = PDImageXObject.createFromByteArray(d, data, name);
                PDPage page = new PDPage(PDRectangle.A4);
                d.addPage(page);
                float s = Math.min(535f / img.getWidth(), 782f / img.getHeight());
                try (PDPageContentStream cs = new PDPageContentStream(d, page)) { cs.drawImage(img, 30, 812 - img.getHeight() * s, img.getWidth() * s, img.getHeight() * s); }
                return save(d);
            } catch (Throwable ignored) { }
        }
        String t = text(data, ext);
        return textPdf(name + "." + ext, t.isEmpty() ? List.of("(" + data.length + " octets)") : List.of(t.split("\\r?\\n")));
    }

    /** The PDF followed by a page of text (signature certificate). */
    static byte[] appendPage(byte[] pdf, String ext, String name, String title, List<String> lines) throws IOException {
        try (PDDocument d = PDDocument.load(asPdf(pdf, ext, name))) {
            addTextPages(d, title, lines);
            return save(d);
        }
    }

    /** The PDF with the PNG drawn under the content of every page (note paper). */
    static byte[] underlay(byte[] pdf, byte[] png) throws IOException {
        try (PDDocument d = PDDocument.load(pdf)) {
            PDImageXObject img = LosslessFactory.createFromImage(d, ImageIO.read(new ByteArrayInputStream(png)));
            for (PDPage p : d.getPages()) {
                PDRectangle r = p.getMediaBox();
                try (PDPageContentStream cs = new PDPageContentStream(d, p, PDPageContentStream.AppendMode.PREPEND, true, true)) {
                    cs.drawImage(img, r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight());
                }
            }
            return save(d);
        }
    }

    static byte[] notePaper(String company, String address) throws IOException {
        BufferedImage img = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 595, 842);
        g.setColor(new Color(0x1F4E79));
        g.fillRect(0, 0, 595, 18);
        g.setFont(new Font(Font.SERIF, Font.BOLD, 20));
        g.drawString(company, 40, 50);
        g.setFont(new Font(Font.SERIF, Font.PLAIN, 10));
        g.drawString(address, 40, 66);
        g.fillRect(0, 824, 595, 18);
        g.dispose();
        return png(img);
    }

    private static byte[] save(PDDocument d) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.save(out);
        return out.toByteArray();
    }
}
