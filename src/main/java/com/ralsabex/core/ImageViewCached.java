/*
 * ImageView with node caching off and a speed hint, carrying a flag that other code can set and
 * read through IGarbageAllowable. The URL constructor and setImage(String) go through ImageCache,
 * so views of the same URL share one Image while it stays cached. The no-argument constructor does
 * not enable preserveRatio.
 */
package com.ralsabex.core;

import com.ralsabex.interfaces.IGarbageAllowable;

import javafx.scene.CacheHint;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ImageViewCached extends ImageView implements IGarbageAllowable {

    private boolean isGarbaged = false;

    public ImageViewCached() {
        setCache(false);
        setCacheHint(CacheHint.SPEED);
    }

    public ImageViewCached(Image image) {
        super(image);
        setCache(false);
        setPreserveRatio(true);
        setCacheHint(CacheHint.SPEED);
    }

    public ImageViewCached(String url) {
        super(new ImageCache(url).getImage());
        setCache(false);
        setPreserveRatio(true);
        setCacheHint(CacheHint.SPEED);
    }

    public void setImage(String url) {
        super.setImage(new ImageCache(url).getImage());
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
