/*
 * Lists storage roots. The primary root is reported only when mounted. Removable roots come from
 * cutting the app's external files folders at their "/Android/data/" segment, dropping the primary
 * root, duplicates and unmounted volumes.
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.os.Environment;

import com.tcl.mig.commonframework.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Roots of the mounted storages, absolute and without a trailing separator; the primary first.
 */
public class ExternalStorageUtils {

    public ArrayList<String> getStoragePaths() {
        ArrayList<String> paths = getPrimaryStoragePath();
        // The primary path, when present, stays first in the combined list.
        paths.addAll(getExternalStoragePaths());
        return paths;
    }

    public ArrayList<String> getPrimaryStoragePath() {
        ArrayList<String> paths = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    /**
     * Removable storages: the root of each app files folder the system offers beside the
     * primary one.
     */
    public ArrayList<String> getExternalStoragePaths() {
        ArrayList<String> paths = new ArrayList<>();
        Context context = BaseApplication.getAppContext();
        // Entries can be null for storage that is not currently available, hence the check below.
        File[] dirs = context.getExternalFilesDirs(null);
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Example: "/storage/ABCD-1234/Android/data/pkg/files" cuts at index 17, giving root
            // "/storage/ABCD-1234".
            int index = path.indexOf("/Android/data/");
            // index > 0 rejects paths without the segment and a path that begins with it, which
            // would yield an empty root.
            String root = index > 0 ? path.substring(0, index) : null;
            // Comparing with the primary root drops the first entry of getExternalFilesDirs, which
            // lives on primary storage.
            if (root != null && !root.equals(primary) && !paths.contains(root)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                paths.add(root);
            }
        }
        return paths;
    }
}
