/*
 * Measures and empties the internal and external cache folders by walking their trees recursively.
 * A missing external cache counts as zero and is skipped.
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's internal and external cache folders.
 */
public class CacheUtils {

    public static String getCacheSize(Context context) {
        // Both totals are summed in bytes before one formatting step.
        return FileSizeUtils.formatFileSize(size(context.getCacheDir()) + size(context.getExternalCacheDir()));
    }

    public static void clearCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles returns null for a plain file, so its own length is counted.
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first so each directory is empty by the time delete is called;
            // the two cache roots themselves are kept.
            clear(child);
            child.delete();
        }
    }
}
