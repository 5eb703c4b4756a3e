/*
 * Watches the documents temp directory for file modifications and sends DOCUMENT_MODIFIED when an
 * edited file belongs to a known document that has an allowed extension and is not its last
 * version. The singleton is created lazily; its constructor runs init, which starts a reader
 * thread through Facade and then registers the directory. The reader blocks on the watch service,
 * handles a batch of events, re-arms the key and waits again, for the life of the process.
 */
package com.ralsabex.core;

import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

public class EditableFileWatcherDepose {

    private static EditableFileWatcherDepose INSTANCE;

    private EditableFileWatcherDepose() {
        AppLogger.getInstance().log(this, "construct");

        init();
    }


    /**
     * The first call builds the instance, and building it starts the watching.
     */
    public static EditableFileWatcherDepose getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EditableFileWatcherDepose();
        }
        return INSTANCE;
    }

    private void init() {
        AppLogger.getInstance().log(this, "update");
        // The directory is resolved once here; event file names are later resolved against
        // getTempDirFiles(10) again.
        final Path toWatch = Paths.get(DocumentFactory.getTempDirFiles(10).getAbsolutePath());
        try {
            final WatchService watchService
                    = toWatch.getFileSystem().newWatchService();
            // Starting the reader before registering is harmless, because take blocks until a
            // registered key is signalled.
            Facade.getInstance().execute(new MyWatchQueueReader(watchService),Observable.THREAD_TYPE.NEW_THREAD);
            // Only modifications are reported; created or deleted files produce no events.
            toWatch.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);
        }
    }


    private static class MyWatchQueueReader implements Runnable {
        /** the watchService that is passed in from above */
        private final WatchService watchService;

        MyWatchQueueReader(WatchService watchService) {
            this.watchService = watchService;
        }

        /**
         * In order to implement a file watcher, we loop forever
         * ensuring requesting to take the next item from the file
         * watchers queue.
         */
        @Override
        public void run() {
            try {
                WatchKey key = watchService.take();
                while (key != null) {
                    for (final WatchEvent event : key.pollEvents()) {
                        AppLogger.getInstance().log(this, "loop");
                        if (event.kind() != StandardWatchEventKinds.ENTRY_MODIFY) {
                            continue;
                        }

                        // An event's context is a name relative to the watched directory, so it is
                        // joined back onto that directory.
                        final File filemodified = new File(DocumentFactory.getTempDirFiles(10).toString(), event.context().toString());

                        if (!filemodified.exists()) {
                            continue;
                        }

                        final Document document = DocumentFactory.getDocumentByFile(filemodified);
                        if (document != null && Util.getInstance().isExtensionAllowed(document.getExtension())) {

                            AppLogger.getInstance().log(this, "event.kind() == ENTRY_MODIFY");
                            // Only a document that is not at its last version triggers the
                            // notification.
                            if (!document.isLastVersion()) {
                                AppLogger.getInstance().log(this, "document modified " + document.getName());
                                // The pause runs on the reader thread, so further events wait
                                // until the notification has been sent.
                                Facade.getInstance().sleep(1500);
                                Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_MODIFIED, document));
                            }
                        }
                        // Leaves the batch after the first event that passes the kind and
                        // existence checks; later events in the same batch are not handled.
                        break;
                    }
                    // Re-arms the key; without this the directory would deliver no further events.
                    key.reset();
                    key = watchService.take();
                }
            } catch (Throwable ignored) {
                // Any error ends the loop, and the directory stays unwatched afterwards.
                AppLogger.getInstance().logThrowable(this, ignored);
            }
        }
    }

}
