/*
 * Shows the privacy policy in its base class's WebView screen, picking a Chinese or English page
 * by the app's language and keeping the base class's WebView settings as they are.
 */
package com.zalvilor.highplayer.settings.privacy;

import android.webkit.WebView;

import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.base.BaseApplication;
import com.tcl.mig.commonframework.utils.LocaleUtils;

/**
 *   
 * 直接实现WebView隐私协议页面 
 */
public class PrivacyActivity extends WebViewActivity {
    private static final String TAG = PrivacyActivity.class.getSimpleName();


    @Override
    protected String getUrl() {
        // The result is also stored in the inherited url field, which loadContent and the refresh
        // button then load.
        url = getPrivacyUrl();

        return url;
    }

    /**
     * Appends policycn.html to baseUrl for the language code zh and policyen.html for any other
     * code, so baseUrl must already be set; if the lookup throws, the exception is logged and the
     * initial value is returned.
     */
    public String getPrivacyUrl(){
        String url = "";
        try {
            String language = LocaleUtils.getLanguage(BaseApplication.getContext());
            if("zh".equals(language)){
                url = baseUrl + "policycn.html";
            }else {
                url = baseUrl + "policyen.html";
            }
            NLog.i(TAG, " privacy url %s",url);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return url;
    }

    @Override
    protected void setupWebView(WebView webView) {}

}
