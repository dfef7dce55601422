/*
 * Process-wide entry point for image loading: a single eagerly created instance forwards every
 * request to one IImageLoader implementation, so callers never touch the loader directly.
 */
package com.zalvilor.highplayer.base.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * The app's image loader; Glide does the work.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private final IImageLoader loader = new GlideImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(Context context, ImageView imageView, String url, IImageLoader.ImageOptions options) {
        loader.load(context, imageView, url, options);
    }

    /**
     * Same behavior as displayImage, kept as a second name.
     */
    public void display(Context context, ImageView imageView, String url, IImageLoader.ImageOptions options) {
        displayImage(context, imageView, url, options);
    }
}
