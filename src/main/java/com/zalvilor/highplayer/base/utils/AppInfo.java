/*
 * Reads build facts from the package manager on every call, without caching. The manifest
 * meta-data supplies environment, channel, app key and alternate mode; missing values fall back to
 * defaults derived from the debuggable flag or the package name. isTestMode and isOnline classify
 * the environment number as test or production.
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tcl.mig.commonframework.base.BaseApplication;

/**
 * Facts about this build. The environment (0, 1 = test; 2 = production CN; 3 = production EU),
 * channel, app key and alternate mode come from the manifest's meta-data "ENVIRONMENT",
 * "CHANNEL", "APP_KEY" and "ALTERNATE_MODE"; without them a debuggable build is a test build,
 * others production EU on the market channel.
 */
public class AppInfo {

    public static final String MARKET_CHANNEL = "google_play";

    private static Context context() {
        return BaseApplication.getContext();
    }

    private static Bundle metaData() {
        try {
            ApplicationInfo info = context().getPackageManager()
                    .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
            // An empty Bundle instead of null lets every getter fall through to its default.
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so a miss is turned into an unchecked
            // error, not a default.
            throw new IllegalStateException(e);
        }
    }

    public static int getEnvironment() {
        // Example: with no ENVIRONMENT entry a debuggable build gets 0 and isTestMode is true; a
        // release build gets 3 and isOnline is true.
        return metaData().getInt("ENVIRONMENT", isDebug() ? 0 : 3);
    }

    public static String getAppKey() {
        String key = metaData().getString("APP_KEY");
        // Without APP_KEY the package name doubles as the key.
        return key != null ? key : getPackageName();
    }

    public static boolean isAlternateMode() {
        return metaData().getBoolean("ALTERNATE_MODE", false);
    }

    public static String getChannel() {
        String channel = metaData().getString("CHANNEL");
        return channel != null ? channel : MARKET_CHANNEL;
    }

    public static boolean isMarketChannel() {
        // Also true when CHANNEL is absent, because the default is MARKET_CHANNEL.
        return MARKET_CHANNEL.equals(getChannel());
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static String getAppName() {
        // loadLabel returns a CharSequence; String.valueOf turns it into plain text.
        return String.valueOf(context().getApplicationInfo().loadLabel(context().getPackageManager()));
    }

    public static boolean isDebug() {
        // Tests the FLAG_DEBUGGABLE bit of the installed application's flags.
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A test-environment build. */
    public static boolean isTestMode() {
        // Environments 0 and 1 are test; 2 and above count as production.
        return getEnvironment() < 2;
    }

    /** A production build. */
    public static boolean isOnline() {
        return !isTestMode();
    }
}
