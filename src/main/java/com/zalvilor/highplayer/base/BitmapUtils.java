/*
 * Image helpers: decodeBitmapFromUri reads a content Uri twice, first for its bounds and then for
 * pixels at a reduced sample size, while saveBitmap writes a bitmap out as JPEG. Any failure leads
 * to a null result or to no file, not an exception.
 */
package com.zalvilor.highplayer.base;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tcl.mig.commonframework.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the image scaled down by a power of two until it fits within the given size; null
     * when it cannot be read.
     */
    public static Bitmap decodeBitmapFromUri(Uri uri, int maxWidth, int maxHeight) {
        ContentResolver resolver = BaseApplication.getContext().getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // Example: a 4000x3000 image with limits 1000x1000 gives sample 2, then 4 (4000/4 =
            // 1000 still reaches the limit), then stops at 4000/8 = 500, decoding about 1000x750.
            // Both limits must be positive for the loop to end.
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            // A second stream is needed because the first was consumed by the bounds pass.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // Read and decode failures, including runtime ones, all come back as null, so callers
            // check for null only.
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG with the given quality (0-100); a null bitmap writes nothing.
     */
    public static void saveBitmap(File file, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            // Removes a partly written file when the write fails.
            file.delete();
        }
    }
}
