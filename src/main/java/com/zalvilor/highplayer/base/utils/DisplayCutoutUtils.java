package com.zalvilor.highplayer.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Display cutout facts that are known before a window is attached: the system's description of
 * the built-in display cutout, and the status bar height that the system sizes to it.
 */
public class DisplayCutoutUtils {

    public static boolean hasCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id != 0 && !TextUtils.isEmpty(res.getString(id));
    }

    /** Pixels the cutout takes from the edge; 0 without a cutout. */
    public static int getCutoutInset(Activity activity) {
        if (!hasCutout(activity)) {
            return 0;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /** Dangerous permissions are asked at run time from Android 6.0. */
    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
