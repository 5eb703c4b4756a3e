// Stand-in for the jupar updater library (not served by any registry). Formats read by this stand-in:
//   latestUpdateVersion.xml: <update><release><pkgver>7.6</pkgver><pkgrel>1</pkgrel></release></update> (pkgrel optional)
//   files.xml: <files><file>URL, absolute or relative to files.xml</file>...</files>; update.xml: <update><instruction>
//   <action>MOVE|COPY|DELETE|EXECUTE</action><file>name in tmp dir</file><destination>path from working dir</destination></instruction>...</update>
package jupar.parsers;

import jupar.objects.Modes;
import jupar.objects.Release;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

public class ReleaseXMLParser {

    public Release parse(String source, Modes mode) throws SAXException, IOException {
        Element root = read(source, mode).getDocumentElement();
        Release release = new Release();
        release.setpkgver(text(root, "pkgver"));
        release.setpkgrel(text(root, "pkgrel"));
        if (release.getpkgver() == null) throw new SAXException("no <pkgver> in " + source);
        return release;
    }

    /** Parses an XML file given as URL or file path (shared by jupar.Downloader and jupar.Updater). */
    public static Document read(String source, Modes mode) throws SAXException, IOException {
        try (InputStream in = open(source, mode)) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            return f.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    private static InputStream open(String source, Modes mode) throws IOException {
        if (mode == Modes.FILE) return Files.newInputStream(new File(source).toPath());
        URLConnection c = new URL(source).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        return c.getInputStream();
    }

    /** Trimmed text of the first element with this tag under e, or null. */
    public static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }
}
