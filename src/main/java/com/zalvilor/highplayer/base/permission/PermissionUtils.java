/*
 * Static helpers for permission handling: they read the running SDK level, test whether any
 * activity resolves an intent action, and open a settings page for this app.
 */
package com.zalvilor.highplayer.base.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class PermissionUtils {
    /**
     * 获取SDK版本号
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断系统中是否可以相应intent
     * true, have activity Can handle this intent
     * false, no activity Can handle this intent
     */
    public static boolean canHandleIntent(Context context, String action) {
        Intent intent = new Intent(action);
        PackageManager packageManager = context.getPackageManager();
        // MATCH_ALL also includes activities that default filtering would hide; an empty list
        // means nothing can handle the action.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        return list.size() > 0;
    }


    /**
     * 跳转到系统设置页面
     */
    public static void openAppSettings(Context context) {
        Context appContext = context.getApplicationContext();
        Uri packageUri = null;
        Intent intent = null;

        // A vendor permission screen is preferred when some activity handles its action; otherwise
        // the standard app details screen is opened with a package: URI built from the app's
        // package name.
        if (PermissionUtils.canHandleIntent(appContext, "android.intent.action.tct.MANAGE_PERMISSIONS")) {
            // 厂商权限管理页
            intent = new Intent("android.intent.action.tct.MANAGE_PERMISSIONS");
            intent.putExtra("android.intent.extra.tct.PACKAGE_NAME", appContext.getPackageName());
        } else {
            // Android标准
            packageUri = Uri.parse("package:" + appContext.getPackageName());
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        }

        // Starting an activity from an application context normally needs FLAG_ACTIVITY_NEW_TASK;
        // the first attempt goes without it, and any exception causes one retry with the flag
        // added, whose own failure reaches the caller.
        try {
            appContext.startActivity(intent);
        } catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

}
