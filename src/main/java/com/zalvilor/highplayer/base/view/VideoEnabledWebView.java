package com.zalvilor.highplayer.base.view;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView whose page videos go full screen through {@link VideoEnabledChromeClient}. The page
 * tells it through the "_VideoEnabledWebView" bridge when a full-screen video has ended, and the
 * video layout is then left.
 */
public class VideoEnabledWebView extends WebView {

    private VideoEnabledChromeClient chromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
        addJavascriptInterface(new VideoEndBridge(), "_VideoEnabledWebView");
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        chromeClient = client instanceof VideoEnabledChromeClient ? (VideoEnabledChromeClient) client : null;
    }

    private class VideoEndBridge {
        @JavascriptInterface
        public void notifyVideoEnd() {
            // Called on the bridge thread; views change on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (chromeClient != null) {
                        chromeClient.onHideCustomView();
                    }
                }
            });
        }
    }
}
