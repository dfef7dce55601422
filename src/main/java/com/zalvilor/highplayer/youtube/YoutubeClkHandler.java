/*
 * Exposes onEvent to page JavaScript through @JavascriptInterface; each call opens YoutubeActivity
 * on the given URL via the application context.
 */
package com.zalvilor.highplayer.youtube;

import android.webkit.JavascriptInterface;

import com.zalvilor.highplayer.base.NoNeedProguard;
import com.tcl.mig.commonframework.base.BaseApplication;

public class YoutubeClkHandler implements NoNeedProguard {
    @JavascriptInterface
    public void onEvent(String url) {
        YoutubeActivity.start(BaseApplication.getAppContext(), url);
    }
}
