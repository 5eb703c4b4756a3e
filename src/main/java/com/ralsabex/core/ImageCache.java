/*
 * Caches JavaFX images by URL in a shared static map of soft references, so the memory manager may
 * drop an image and the next request rebuilds it. URLs starting with "graphics" are read as
 * application resources; any other URL goes to Image's own URL loading.
 */
package com.ralsabex.core;

import com.ralsabex.Main;
import com.ralsabex.interfaces.IGarbageAllowable;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import javafx.scene.image.Image;

public class ImageCache {

    /**
     * Entries are never removed; only their referents are cleared when memory runs low.
     */
    private static final HashMap<String, SoftReference<InnerImage>> cachedImages = new HashMap<>();

    private String url;

    public ImageCache(String url) {
        this.url = url;
    }

    public Image getImage() {
        // Rebuilds the image when the entry is absent or its soft reference was cleared.
        if (!cachedImages.containsKey(url) || cachedImages.get(url).get() == null) {
            if (url.startsWith("graphics")) {
                cachedImages.put(url, new SoftReference<>(new InnerImage(Main.getResourceAsStream(url))));
            } else {
                cachedImages.put(url, new SoftReference<>(new InnerImage(url)));
            }
        }
        return cachedImages.get(url).get();
    }

    class InnerImage extends Image implements IGarbageAllowable {

        /**
         * Set through IGarbageAllowable by code outside this class; nothing here reads it.
         */
        private boolean isGarbaged = false;

        InnerImage(String url) {
            // Width and height 0 keep the natural size, and backgroundLoading false loads
            // synchronously.
            super(url, 0, 0, true, true, false);
        }

        InnerImage(InputStream is) {
            super(is, 0, 0, true, true);
        }

        @Override
        public void setGarbaged() {
            isGarbaged = true;
        }

        @Override
        public boolean isGarbaged() {
            return isGarbaged;
        }
    }
}
