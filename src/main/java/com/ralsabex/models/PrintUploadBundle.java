/*
 * Keeps one PrintUploadBundle per selected file in a static map that holds entries in insertion
 * order and is keyed by the file's absolute path. Each bundle wraps that file's lazily opened PDF
 * decoder and its rendered page previews. getPrintUploadBundle creates and registers an entry on
 * first request, and delete removes it by identity; each of these changes sends a counters
 * notification. getDoc opens the decoder and caches the page count that getNumberOfPages returns.
 * generatePdfPreviews uses both on a background executor, then notifies the caller on the FX
 * thread.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.interfaces.INotifiable;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jpedal.PdfDecoderFX;

public class PrintUploadBundle {

    /**
     * Shared by all instances; the LinkedHashMap keeps registration order, which is why getFirst
     * looks at the oldest remaining bundle.
     */
    private static Map<String, PrintUploadBundle> list = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Maps page number to rendered image file, sorted by page; only generatePdfPreviews fills it.
     */
    private TreeMap<Integer, File> previews = new TreeMap<>();
    private FileUploadBundle fileUploadBundle;
    private boolean configurationRequest = false;
    private PdfDecoderFX pdfDecoderFX = null;
    /**
     * Stays 0 until getDoc opens the file successfully.
     */
    int pageCount;

    /**
     * Gère et memorise les fichiers selectionnés.
     *
     * @param fileUploadBundle fichiers selectionnés
     */
    private PrintUploadBundle(FileUploadBundle fileUploadBundle) {
        this.fileUploadBundle = fileUploadBundle;
    }

    public static PrintUploadBundle getPrintUploadBundle(FileUploadBundle fileUploadBundle) {
        // A second call for the same path returns the existing bundle, even if a different
        // FileUploadBundle object is passed, and sends no notification.
        if (!list.containsKey(fileUploadBundle.getFile().getAbsolutePath())) {
            list.put(fileUploadBundle.getFile().getAbsolutePath(), new PrintUploadBundle(fileUploadBundle));
            Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
        }
        return list.get(fileUploadBundle.getFile().getAbsolutePath());
    }

    public static void delete(PrintUploadBundle printUploadBundle) {
        Iterator<Map.Entry<String, PrintUploadBundle>> it = list.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PrintUploadBundle> entry = it.next();
            PrintUploadBundle _printUploadBundle = entry.getValue();
            // Matches by reference, so a bundle that was never registered removes nothing.
            if (_printUploadBundle == printUploadBundle) {
                AppLogger.getInstance().log(PrintUploadBundle.class,"printUploadBundle" + printUploadBundle.getFile().getPath() + " delete");
                // Failures while closing are logged and do not stop the notification and removal
                // below.
                try {
                    if (printUploadBundle.getDoc() != null && printUploadBundle.getDoc().isOpen()) {
                        printUploadBundle.getDoc().closePdfFile();
                    }
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(PrintUploadBundle.class, e);
                }
                Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                // Removing through the iterator lets the entry go while the loop is still walking
                // the map's entries.
                it.remove();
            }
        }
    }

    public static PrintUploadBundle getFirst() {
        if (list.size() > 0) {
            PrintUploadBundle printUploadBundle = list.values().iterator().next();
            // Only the first entry is checked; if its file no longer exists the result is null,
            // even when later bundles are still valid.
            if (printUploadBundle.getFileUploadBundle().exists()) {
                return printUploadBundle;
            }
            return null;
        }
        return null;
    }

    public static int size() {
        return list.size();
    }

    public FileUploadBundle getFileUploadBundle() {
        return fileUploadBundle;
    }

    public boolean isConfigurationRequest() {
        return configurationRequest;
    }

    public void setConfigurationRequest(boolean configurationRequest) {
        this.configurationRequest = configurationRequest;
    }

    public String getName() {
        return fileUploadBundle.getName();
    }

    private String getExtension() {
        return fileUploadBundle.getExtension();
    }

    public PdfDecoderFX getDoc() {
        // The decoder is created once per bundle, but opening is retried on every call while it is
        // closed.
        if (pdfDecoderFX == null) {
            pdfDecoderFX = new PdfDecoderFX();
        }
        if (!pdfDecoderFX.isOpen()) {
            try {
                pdfDecoderFX.openPdfFile(getFile().getAbsolutePath());
                pageCount = pdfDecoderFX.getPageCount();
            } catch (Throwable e) {
                AppLogger.getInstance().logThrowable(this, e);
            }
        }
        return pdfDecoderFX;
    }

    public int getNumberOfPages() {
        // Loading is triggered only when no decoder exists yet; after a failed open this returns
        // the last cached count, 0 if there is none.
        if (pdfDecoderFX == null) {
            getDoc();
        }
        return pageCount;
    }

    public void generatePdfPreviews(INotifiable iNotifiable) {
        // Lower-casing first makes "PDF" and "Pdf" match too; files with any other extension are
        // ignored.
        if (getExtension().toLowerCase().equals("pdf")) {
            // Cleared on the calling thread before the background task starts, so readers see an
            // empty map until the new pages are merged in.
            previews.clear();
            Facade.getInstance().execute(() -> {
                        // Renders pages 1 through the page count; when the open has failed the
                        // count is 0.
                        TreeMap<Integer, File> pdfToImg = Util.getInstance().pdfToImg(getDoc(), 1, getNumberOfPages());
                        previews.putAll(pdfToImg);
                        // Scheduled under this bundle's hashCode and the event name; the body is
                        // the previews map itself, sent only to the given iNotifiable.
                        Facade.getInstance().scheduleDelayableOnFXThread(hashCode(), "PDF_TO_IMG_CONVERTION_READY",
                                () ->
                                        Facade.getInstance()
                                                .sendNotification(new Notification(Notify.PDF_TO_IMG_CONVERTION_READY, previews), iNotifiable), 2L);
                    },
                    Observable.THREAD_TYPE.SINGLE_EXECUTOR_SERVICE_THREAD);
        }
    }

    public File getFile() {
        return fileUploadBundle.getFile();
    }

}
