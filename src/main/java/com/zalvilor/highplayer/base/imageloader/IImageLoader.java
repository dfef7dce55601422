/*
 * Contract for loading a URL into an ImageView, with optional drawable ids for the placeholder and
 * error images.
 */
package com.zalvilor.highplayer.base.imageloader;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoader {

    public static class ImageOptions {
        public int placeholderId;
        public int errorId;
    }

    void load(Context context, ImageView imageView, String url, ImageOptions options);

}
