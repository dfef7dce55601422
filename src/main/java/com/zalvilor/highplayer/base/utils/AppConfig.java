package com.zalvilor.highplayer.base.utils;

public class AppConfig {

    /** A build that is not debuggable. */
    public static boolean isRelease() {
        return !AppInfo.isDebug();
    }
}
