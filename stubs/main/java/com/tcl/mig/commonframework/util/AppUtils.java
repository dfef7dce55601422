// Stand-in for the maker's framework app helper (com.tcl.mig.commonframework.util.AppUtils).
package com.tcl.mig.commonframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class AppUtils {

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_utils", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
