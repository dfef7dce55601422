/*
 * Opens the app's social pages, its store listing and an email composer. Each page opener first
 * targets the matching app's package when that app has a launch intent. If the pinned intent finds
 * no handler, it falls back to openUrl, which lets any browser handle a plain VIEW intent and
 * shows a toast when none can. startActivitySafely is the gate every launch passes through: it
 * starts only intents that resolve to an activity.
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.base.BaseApplication;

public class SocialIntents {

    private static final String TAG = SocialIntents.class.getSimpleName();
    public static void openFacebook(Context context){
        // A launch intent shows the app is installed; the page link is wrapped in that app's own
        // URI scheme so it opens inside the app.
        if (context.getPackageManager().getLaunchIntentForPackage
                ("com.facebook.katana") != null){
            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/ExamplePlayerPage/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK allows the start from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.facebook.katana");
            if(startActivitySafely(context, intent))return;
        }
        openUrl(context, "https://www.facebook.com/ExamplePlayerPage/");
    }

    public static void openGooglePlus(Context context){
        String google_page = "https://plus.google.com/communities/000000000000000000000";
        if (context.getPackageManager().getLaunchIntentForPackage
                ("com.google.android.apps.plus") != null){
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(google_page));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.google.android.apps.plus");
            if(startActivitySafely(context, intent))return;
        }
        openUrl(context, google_page);
    }

    public static void openGooglePlayRate(Context context){
        StringBuffer gpUrl = new StringBuffer("https://play.google.com/store/apps/details?id=");
        // The listing uses the application's package name, not the passed context's, so every
        // caller reaches the same store page.
        final String pkg = BaseApplication.getContext().getPackageName();
        NLog.d(TAG, "openGooglePlayRate pkg = %s", pkg);
        gpUrl.append(pkg);
        if (context.getPackageManager().getLaunchIntentForPackage
                ("com.android.vending") != null){
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(gpUrl.toString()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            if(startActivitySafely(context, intent))return;
        }
        openUrl(context, gpUrl.toString());
    }

    public static void sendEmail(Context context, String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a mailto URI limits handlers to email apps. If none resolves, nothing
        // happens and the caller isn't told.
        intent.setData(Uri.parse("mailto:" + emailAddress));
        SocialIntents.startActivitySafely(context, intent);
    }

    public static void openUrl(Context context, String url) {
        try {
            // Only a failed resolve shows the toast. Exceptions, such as a null url, are printed
            // and swallowed.
            if (!startActivitySafely(context,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())))) {
                ToastUtils.showShortToast(R.string.about_no_browser_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Returns false if there is no one to handle the intent.
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean isSuccess = false;
        // Resolving first avoids starting an intent with no handler; true means an activity was
        // found and the start call was made.
        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            isSuccess = true;
        }

        return isSuccess;
    }

}
