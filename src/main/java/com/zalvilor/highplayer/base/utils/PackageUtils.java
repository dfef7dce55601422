package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    /**
     * Reads and returns information about a particular package from the {@link PackageManager}.
     *
     * @param context A context that can be queried to acquire the {@link PackageManager}
     * @param packageName The package name of interest.
     * @return Info about the package, or null if it's unavailable.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        ApplicationInfo applicationInfo = null;
        // A null or empty name returns null without asking the PackageManager.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                // getPackageInfo throws NameNotFoundException for packages that are not installed.
                // Flags 0 request no extra data, but applicationInfo is still filled in.
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    applicationInfo = packageInfo.applicationInfo;
                }
            } catch (Exception e) {
                // Any failure is treated as the package being unavailable.
            }
        }
        return applicationInfo;
    }

}
