/*
 * Hosts an in-app web browser that opens a start URL and offers downloads for video watch pages.
 * When a page finishes, onPageFinished records currentUrl. For URLs containing "watch?v=", it
 * posts a message to a background HandlerThread, where MessageHandler calls VideoSharpnessBiz.
 * Results return through onSharpnessLoaded on the main thread, fill sharpnessCache and show the
 * download button, which opens DownloadChooseDialog; onDownload then starts the download through
 * DownloadHelper. On a mobile connection, the first load passes through promptWifiOrLoad, and a
 * "net_change" broadcast can run it again.
 */
package com.zalvilor.highplayer.youtube;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.biz.VideoSharpnessBiz;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessBean;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessResponseBean;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.view.InterceptRelativeLayout;
import com.zalvilor.highplayer.base.view.VideoEnabledWebView;
import com.zalvilor.highplayer.player.PlayActivity;
import com.zalvilor.highplayer.player.view.DownloadChooseDialog;
import com.zalvilor.highplayer.videodownload.DownloadHelper;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class YoutubeActivity extends BaseActivity implements View.OnClickListener, DownloadChooseDialog.OnEventListener {

    /**
     * Shown by onPageStarted and by onProgressChanged below 100. Hidden when a page finishes,
     * reaches 100, or fails.
     */
    @ViewInject(id = R.id.progressBar)
    SmoothProgressBar progressBar;
    @ViewInject(id = R.id.frame_error_tips)
    private FrameLayout errorFrame;
    @ViewInject(id = R.id.text_error)
    private TextView errorText;

    private VideoEnabledWebView webView;
    /**
     * Set after onPause pauses the web view. onResume only resumes it while this is true, then
     * clears it.
     */
    private boolean webViewPaused = false;

    private InterceptRelativeLayout rootLayout;

    private ImageView closeButton;
    private ImageView downloadButton;
    private FrameLayout downloadFrame;

    private String initUrl;
    /**
     * URL of the last page that finished loading. It is the key onClick uses to read
     * sharpnessCache, and onSharpnessLoaded discards any result whose URL differs from it.
     */
    private String currentUrl;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate on its own HandlerThread. onDestroy quits that looper.
     */
    private Handler workHandler;

    /**
     * Maps a page URL to its quality list. Entries are written on the main thread and read back on
     * a tap; the code here never removes them.
     */
    private ConcurrentHashMap<String, List<VideoSharpnessBean>> sharpnessCache = new ConcurrentHashMap<>();

    private BroadcastReceiver netReceiver;

    /**
     * Set by the dialog's positive button. Once true, promptWifiOrLoad no longer shows the dialog.
     */
    private boolean wifiAccepted = false;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because the caller may pass a non-activity context, such as the
     * application context that YoutubeClkHandler uses.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, YoutubeActivity.class);
        intent.putExtra("init_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This is called from the worker thread, so all view changes are posted to the main thread. A
     * result is kept only if its URL is still the page shown; results for other pages are dropped.
     */
    public void onSharpnessLoaded(final String url, final List<VideoSharpnessBean> sharpnessBeans) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url) && url.equals(currentUrl)) {
                    if (sharpnessBeans != null && !sharpnessBeans.isEmpty()) {
                        // The cache is keyed by URL, and onClick reads it back with currentUrl.
                        sharpnessCache.put(url, sharpnessBeans);
                        downloadFrame.setVisibility(View.VISIBLE);
                    } else {
                        downloadFrame.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Runs on the worker looper, so the blocking getSharpness call stays off the main thread. The
     * activity is held weakly, so a queued request does not keep a finished activity reachable; if
     * it has been collected, the result is dropped.
     */
    protected static class MessageHandler extends Handler {

        private WeakReference<YoutubeActivity> activityRef;

        public MessageHandler(YoutubeActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<YoutubeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 1 carries the page URL in obj. A null or empty response never reaches
                // onSharpnessLoaded, so the download button keeps its current visibility.
                // Exceptions are only logged.
                case 1: {
                    String url = (String) msg.obj;
                    try {
                        VideoSharpnessResponseBean responseBean = VideoSharpnessBiz.getInstance().getSharpness(url);
                        if (responseBean != null && responseBean.data != null && !responseBean.data.isEmpty()) {
                            YoutubeActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.onSharpnessLoaded(url, responseBean.data);
                            }
                        }
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
                break;
            }
        }
    }

    private void readIntent(Intent intent) {
        initUrl = intent.getStringExtra("init_url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);


        ActionBar actionBar = getMDActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.view_youtube_title);

        // The worker thread must exist before any page can finish, because onPageFinished posts to
        // workHandler.
        HandlerThread handlerThread = new HandlerThread(YoutubeActivity.class.getName() + "work");
        handlerThread.start();
        workHandler = new MessageHandler(this, handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());


        // initViews creates the web view, which configureWebView and the load below both use, so
        // it must run first. readIntent must run before the load so that initUrl is set.
        initViews();
        readIntent(getIntent());
        configureWebView();

        registerNetReceiver();

        //start load url data
        if (!TextUtils.isEmpty(initUrl)) {
            // isMobileNetwork is false when no network is active. A missing connection therefore
            // takes the direct-load branch rather than the dialog.
            if (isMobileNetwork()) {
                promptWifiOrLoad();
            } else {
                webView.loadUrl(initUrl);
            }
        }
    }

    /**
     * The web view is created in code and added to the container with MATCH_PARENT in both
     * directions. The root layout's interception is turned off here.
     */
    private void initViews() {
        webView = new VideoEnabledWebView(this);
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        FrameLayout webViewContainer = findViewById(R.id.webview_frame);
        ViewGroup.LayoutParams webLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webLP);
        webViewContainer.addView(webView);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        downloadFrame = findViewById(R.id.download_frame);
        downloadButton = findViewById(R.id.download);
        downloadFrame.setOnClickListener(this);

        rootLayout = findViewById(R.id.root_content);
        rootLayout.setIntercept(false);

        errorFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.frame_error_tips:
                // Retry always reloads initUrl, not currentUrl, so a failure on a later page
                // returns the user to the start page.
                if (!TextUtils.isEmpty(initUrl) && webView != null) {
                    errorFrame.setVisibility(View.GONE);
                    webView.loadUrl(initUrl);
                    webView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.download_frame: {
                List<VideoSharpnessBean> sharpnessBeans = sharpnessCache.get(currentUrl);
                // There is nothing to offer without a cached, non-empty list for the page shown.
                if (sharpnessBeans == null || sharpnessBeans.isEmpty()) {
                    return;
                }
                // The dialog cannot be cancelled by tapping outside it or pressing back. It is
                // closed only through onCancel or onDownload.
                DownloadChooseDialog chooseDialog = new DownloadChooseDialog(this);
                chooseDialog.setShowData(sharpnessBeans);
                chooseDialog.setCancelable(false);
                chooseDialog.setOnEventListener(this);
                chooseDialog.show();
            }
            break;
        }
    }

    @Override
    public void onCancel(DownloadChooseDialog chooseDialog) {
        chooseDialog.dismiss();
    }

    @Override
    public void onDownload(DownloadChooseDialog chooseDialog, VideoSharpnessBean item) {
        chooseDialog.dismiss();
        try {
            DownloadHelper.createAndStartDownload(Uri.parse(item.downloadUrl), item.title + item.size, item.ext, item.duration, item.getThumbnail());
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    private void configureWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same web view, and returning true stops the
                // system from handling the URL itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // currentUrl changes here, when loading finishes. Any result still arriving for
                // the previous page is then ignored by onSharpnessLoaded.
                currentUrl = url;
                if (url.contains("watch?v=")) {
                    Message message = workHandler.obtainMessage();
                    message.what = 1;
                    message.obj = url;
                    workHandler.sendMessage(message);
                } else {
                    downloadFrame.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Below Android M only this older callback reports errors. From M on, the
                // request-based overload below handles them, so the error page is not shown twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showLoadError();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure shows the error page. Failing images or scripts inside
                // a page are ignored.
                if (request.isForMainFrame()) {
                    showLoadError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (error != null) {
                    NLog.i(TAG, "onReceivedSslError:::::" + error.getUrl());
                }
                // An SSL error always cancels that load after logging its URL; the page is never
                // loaded past the error.
                if (handler != null) {
                    handler.cancel();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                PlayActivity.mEntry = "3001";
                new PlayActivity.Builder().setType(PlayActivity.SITE).setTitle(webView.getTitle()).setVideoPath(webView.getUrl()).launch(YoutubeActivity.this);
                String js = "javascript:";
                js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                js += "_ytrp_html5_video.pause();";
                webView.loadUrl(js);
                js += "document.webkitCancelFullScreen();";
                webView.loadUrl(js);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Below 100 it is re-shown only if it is INVISIBLE; a
                // bar set to GONE elsewhere is brought back only by onPageStarted.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        try {
            // setNavDump is looked up by reflection, so on a platform without it the Throwable is
            // only logged and setup continues.
            java.lang.reflect.Method method = WebSettings.class.getMethod("setNavDump", boolean.class);
            method.setAccessible(true);
            method.invoke(webSettings, false);
        } catch (Throwable e) {
            NLog.e(TAG, e);
        }
        webSettings.setDomStorageEnabled(true);

        // 8 * 1024 * 1024 = 8,388,608 bytes, stored under the application cache directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // clear webview cookies
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 显示加载错误页面
     */
    public void showLoadError() {
        errorFrame.setVisibility(View.VISIBLE);
        errorText.setText(ResourceUtils.getString(R.string.site_network_error));
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webViewPaused) {
                Class<?> htmlWebViewClass = WebView.class;
                if (webView != null) {
                    // onResume is invoked by reflection on WebView.class. Any failure is logged,
                    // and the flag stays true so the next onResume tries again.
                    htmlWebViewClass.getMethod("onResume").invoke(webView, (Object[]) null);
                }
                webViewPaused = false;
            }
        } catch (RuntimeException e) {
            NLog.e(TAG, e);
        } catch (Exception e) {
            NLog.e(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // onPause is looked up on the web view's runtime class. The flag is set only after
                // the call returns.
                Class<?> htmlWebViewClass = webView.getClass();
                Method pauseMethod = htmlWebViewClass.getMethod("onPause");
                pauseMethod.invoke(webView, (Object[]) null);
                webViewPaused = true;
            }
        } catch (RuntimeException e) {
            NLog.e(TAG, e);
        } catch (Exception e) {
            NLog.e(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the worker looper discards requests still queued, so a watch page that just
        // finished gets no result.
        unregisterReceiver(netReceiver);
        workHandler.getLooper().quit();

        // clear webview
        if (webView != null) {
            // The web view is detached from its parent before destroy is called, and the field is
            // nulled so the null checks elsewhere skip it afterwards.
            webView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        webViewPaused = false;
    }

    @Override
    public boolean onBackClick() {
        // Back first steps through the web view's history and only falls through to the base
        // behaviour when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackClick();
    }

    private void registerNetReceiver() {
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 0 shows the no-network toast and 2 runs promptWifiOrLoad; any other value does
                // nothing.
                int netType = intent.getIntExtra("net_type", 0);
                //无网络
                if (netType == 0) {
                    Toast.makeText(mContext, ResourceUtils.getString(R.string.no_network_connect), Toast.LENGTH_SHORT).show();
                } else if (netType == 2) {
                    promptWifiOrLoad();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("net_change");
        registerReceiver(netReceiver, intentFilter);
    }

    public void promptWifiOrLoad() {
        // With "noWifiRemind" at 0 and no earlier accept, the dialog is shown. At 1, initUrl loads
        // directly. At 0 after an earlier accept, or at any other value, nothing is loaded.
        PrefsHelper prefsHelper = new PrefsHelper("setting");
        if (prefsHelper.getInt("noWifiRemind", 0) == 0 && !wifiAccepted) {
            new AlertDialog.Builder(mContext).setMessage(ResourceUtils.getString(R.string.no_wifi_tip))
                    .setPositiveButton(ResourceUtils.getString(R.string.history_empty_yes), wifiListener)
                    .setNegativeButton(ResourceUtils.getString(R.string.history_empty_cancel), wifiListener).show();
        } else if (prefsHelper.getInt("noWifiRemind", 0) == 1 && !TextUtils.isEmpty(initUrl)) {
            webView.loadUrl(initUrl);
        }
    }

    DialogInterface.OnClickListener wifiListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // The positive button records the accept and loads initUrl. The negative button
                // clears the flag and finishes the activity.
                case DialogInterface.BUTTON_POSITIVE:
                    wifiAccepted = true;
                    if (!TextUtils.isEmpty(initUrl)) {
                        webView.loadUrl(initUrl);
                    }
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    wifiAccepted = false;
                    finish();
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Returns true for any connected or connecting network that is not Wi-Fi, such as Ethernet.
     * Returns false when no network is active.
     */
    public boolean isMobileNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting() && (networkInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
            return true;
        }
        return false;
    }

}
