package com.zalvilor.highplayer.base.utils;

import java.io.File;

public class RootChecker {

    private static final String TAG = RootChecker.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RootChecker INSTANCE = new RootChecker();

    private Thread thread = null;

    /**
     * Private constructor for singleton
     */
    private RootChecker() {
    }

    /**
     * Get singleton instance
     *
     * @return singleton instance
     */
    public static synchronized RootChecker getInstance() {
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
