/*
 * Loads an image from a URL into an ImageView through Glide, showing a placeholder drawable while
 * loading and an error drawable if loading fails.
 */
package com.zalvilor.highplayer.base.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvilor.videoplayer.you.media.R;

public class GlideImageLoader implements IImageLoader {

    /**
     * Package-private, so instances can only be created from within this package.
     */
    GlideImageLoader() {
    }

    @Override
    public void load(Context context, ImageView imageView, String url, ImageOptions options) {

        int placeId = R.drawable.feedback_submit_photo;
        int errId = R.drawable.feedback_submit_photo;

        // Without options both drawables fall back to the same resource; with options both ids are
        // taken from it as they are, including ids left at 0.
        if (options != null) {
            placeId = options.placeholderId;
            errId = options.errorId;
        }
        Glide.with(context)
                .load(url)
                .placeholder(placeId)
                .error(errId)
                .into(imageView);
    }

}
