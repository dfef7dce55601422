/*
 * Loads one page into a WebView built in code and switches between a loading frame, the page and
 * an error panel. onCreate picks baseUrl by AppInfo.isOnline, asks the subclass for the address
 * through getUrl, finds the views, builds and configures the WebView, and then either loads the
 * page or shows a no-network message. A nested client that holds the activity weakly and an
 * anonymous chrome client update the progress bar and panels as the page loads or fails. The
 * refresh button reloads the stored address, and onDestroy detaches and destroys the WebView.
 */
package com.zalvilor.highplayer.settings.privacy;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.network.NetworkHelper;

import java.lang.ref.WeakReference;

public abstract class WebViewActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Root address chosen in onCreate; subclasses build their page address on it in getUrl, so it
     * is null until onCreate has set it.
     */
    public String baseUrl;
    /**
     * Set true while a load is under way and false when reported progress reaches 100.
     */
    private boolean loading=true;


    protected WebView webView;
    private ProgressBar progressBar;
    /**
     * Address last returned by getUrl; the refresh button reloads this value.
     */
    protected String  url;
    private FrameLayout loadFrame;
    private String language;

    private LinearLayout errorLayout;
    private Button refreshButton;
    private TextView errorText;
    private FrameLayout webLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);

        Configuration cfg = HighPlayerApplication.getInstance().getResources().getConfiguration();
        //获取设置的语言
        language = cfg.locale.getLanguage();

        // Must run before getUrl below, since subclass addresses are built on baseUrl.
        if(AppInfo.isOnline()){
           baseUrl = "https://video-portal.example/";
        }else {
           baseUrl = "https://video-test.example/";
        }


        url = getUrl();
        // initViews must come before initWebView, which adds the new WebView into webLayout, and
        // loadContent needs both the WebView and the error views.
        initViews();
        initWebView();
        loadContent();
    }


    private void initViews()
    {
        refreshButton = findViewById(R.id.privacy_refresh);
        refreshButton.setOnClickListener(this);

        loadFrame = findViewById(R.id.privacy_load_frame);
        progressBar = findViewById(R.id.privacy_progress_bar);

        errorLayout = findViewById(R.id.ll_error_tips);
        errorText = findViewById(R.id.text_error);

        webLayout = findViewById(R.id.web_layout);

    }

    /**
     * The back key always finishes the screen instead of stepping back through the WebView's
     * history; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                ret = true;
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;

        }
        return ret;
    }

    private void exit() {

        finish();
    }

    /**
     * Up finishes the screen, and the method reports every item as handled, not only home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            exit();
        }
        return true;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void initWebView() {

        // Built with the application context and attached in code to webLayout, filling it;
        // onDestroy later removes and destroys it.
        webView = new WebView(getApplicationContext());

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        webLayout.addView(webView, params);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);

        // Caps the application cache at 1024 * 1024 * 8 = 8,388,608 bytes, kept in the app's cache
        // directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WeakWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the whole loading frame is hidden; any lower value shows the progress bar
                // and sets it to that value.
                if (newProgress == 100) {
                    loading=false;
                    loadFrame.setVisibility(View.GONE);
                    NLog.i("WebViewActivity", " newProgress end");
                }else{
                    loading=true;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    NLog.i("WebViewActivity", " newProgress loading");
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Called last so a subclass can override any setting made above.
        setupWebView(webView);

    }

    /**
     * provide custom web view settings
     *
     * @param webView
     */
    protected abstract void setupWebView(WebView webView);


    /**
     * Asks getUrl again so the subclass can recompute the address; without a network it hides the
     * loading frame and the WebView and shows the error panel with a no-network message instead of
     * loading.
     */
    private void loadContent() {
        NLog.i("WebViewActivity", "loadContent url %s", url);
        url = getUrl();
        if (webView != null) {
            if(! NetworkHelper.sharedHelper().isNetworkAvailable()){
                loadFrame.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);

                errorText.setText(ResourceUtils.getString(R.string.privacy_no_network));
            }else {
                webView.loadUrl(url);
            }

        }
    }



    /**
     * Holds the activity only weakly, so the client does not keep it alive.
     *
     */
    static class WeakWebViewClient extends WebViewClient {

        /**
         * The activity may be collected while the WebView still holds this client, so each
         * callback checks get() for null before touching views.
         */
        WeakReference<WebViewActivity> activityRef = null;

        public WeakWebViewClient(WebViewActivity activity) {
            activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (activityRef.get() != null) {
                activityRef.get().progressBar.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (activityRef.get() != null) {
                activityRef.get().loadFrame.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (activityRef.get() != null) {
                WebViewActivity activity = activityRef.get();
                NLog.i("TAG", "onReceivedError %s", failingUrl);

                activity.errorLayout.setVisibility(View.VISIBLE);
                activity.errorText.setText(ResourceUtils.getString(R.string.privacy_server_issues));

                if (activity.webView != null) {
                    activity.webView.setVisibility(View.GONE);
                }

                activity.loadFrame.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if(error != null) {
                NLog.i("WebViewActivity", "onReceivedSslError:::::" + error.getUrl());
            }

            if (handler != null) {
                handler.cancel();
            }
        }


    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.setWebChromeClient(null);
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.privacy_refresh:
                loadPage(url);
                break;
        }
    }

    /**
     * Returns the address to load; called from onCreate after baseUrl is set and again by
     * loadContent.
     */
    protected abstract String getUrl();

    /**
     * Hides the error panel and shows the WebView again around the load, undoing what
     * onReceivedError or a missing network did.
     */
    protected void loadPage(String url) {
       loading=true;

       errorLayout.setVisibility(View.GONE);

        if (webView != null) {
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
            webView.invalidate();
        }
    }
}
