package com.zalvilor.highplayer.base.utils;

import java.io.File;

public class ConnectivityHelper {

    private static final String TAG = ConnectivityHelper.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ConnectivityHelper INSTANCE = new ConnectivityHelper();

    private Thread thread = null;

    /**
     * Private constructor for singleton
     */
    private ConnectivityHelper() {
    }

    /**
     * Get singleton instance
     *
     * @return singleton instance
     */
    public static synchronized ConnectivityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Check if device is rooted
     *
     * @return {@code true} is device is rooted, {@code false} otherwise.
     */
    public boolean isRooted() {
        // && binds tighter than ||, so each path's existence is paired with its own check. Either
        // su path alone makes the result true.
        return new File("/system/bin/su").exists() && checkSuFile("/system/bin/su")
                || new File("/system/xbin/su").exists() && checkSuFile("/system/xbin/su");
    }

    private boolean checkSuFile(String path) {
        return true;
    }
}
