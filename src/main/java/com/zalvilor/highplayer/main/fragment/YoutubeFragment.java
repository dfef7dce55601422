/*
 * Shows the mobile YouTube site in a video-capable WebView inside the main activity. It adds
 * in-page back and close buttons, a tap-to-retry error screen, fullscreen video handling, a
 * mobile-data reminder and a download chooser. A background HandlerThread runs SharpnessHandler,
 * which fetches sharpness lists off the main thread and passes them to onSharpnessLoaded; that
 * method posts back to the main looper and caches each list in sharpnessCache by page URL, where
 * the download button looks up currentUrl. onReceivedTitle keeps currentUrl and isWatchPage
 * current, and both gate the reminder. Topic subscription follows onAttach/onDetach, and WebView
 * pause/resume follows onPause/onResume through the resumeWebViewPending flag.
 */
package com.zalvilor.highplayer.main.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvilor.highplayer.base.BaseFragment;
import com.zalvilor.highplayer.base.biz.VideoSharpnessBiz;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessBean;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessResponseBean;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.view.VideoEnabledChromeClient;
import com.zalvilor.highplayer.base.view.VideoEnabledWebView;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.player.view.DownloadChooseDialog;
import com.zalvilor.highplayer.videodownload.DownloadHelper;
import com.zalvilor.highplayer.youtube.YoutubeActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.framework.notification.TopicSubscriber;
import com.tcl.mig.commonframework.base.BaseApplication;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class YoutubeFragment extends BaseFragment implements View.OnClickListener, DownloadChooseDialog.OnEventListener {
    protected static final String TAG = YoutubeFragment.class.getSimpleName();

    @ViewInject(R.id.youtu_toolbar)
    private Toolbar toolbar;

    /**
     * Holds the WebView in normal mode; it is passed with videoContainer to
     * VideoEnabledChromeClient for fullscreen video.
     */
    @ViewInject(R.id.nonVideoLayout)
    ViewGroup nonVideoContainer;

    @ViewInject(R.id.videoLayout)
    ViewGroup videoContainer;

    /**
     * Created in code by createWebView rather than taken from the layout, and set to null in
     * onDestroy, which is why several callers check it for null.
     */
    private VideoEnabledWebView webView;
    private FrameLayout errorTipsFrame;
    private TextView errorTextView;
    @ViewInject(R.id.close)
    private ImageButton closeButton;
    @ViewInject(R.id.navigation)
    private ImageButton navigationButton;

    @ViewInject(R.id.download_frame)
    private FrameLayout downloadButtonFrame;

    private SmoothProgressBar progressBar;
    /**
     * Set only after a successful reflective onPause, so resumeWebView calls onResume only when a
     * matching pause happened; cleared in onDestroy.
     */
    private boolean resumeWebViewPending = false;
    private long lastEventTime = 0;
    /**
     * The URL of the page last reported to onReceivedTitle, starting at the home page; it is the
     * key for download lookups and the staleness check in onSharpnessLoaded.
     */
    private String currentUrl;

    /**
     * Runs on the background HandlerThread started in initView, so its messages never block the UI
     * thread.
     */
    private Handler workHandler;
    /**
     * Used by onSharpnessLoaded to move results from the worker thread back to the UI thread
     * before views or currentUrl are touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a page URL to its non-empty sharpness list; written on the main thread in
     * onSharpnessLoaded and read by the download click and the fullscreen exit path; the
     * concurrent map tolerates access from either thread.
     */
    private ConcurrentHashMap<String, List<VideoSharpnessBean>> sharpnessCache = new ConcurrentHashMap<>();
    private VideoEnabledChromeClient chromeClient;
    /**
     * True while the current URL contains "watch?v="; showWifiReminder does nothing while it is
     * false.
     */
    private boolean isWatchPage = false;
    /**
     * Created only when a String event arrives on the "youtube" topic, and unregistered in
     * onPause.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Built lazily on the first reminder and reused afterwards, so its isShowing check can stop
     * duplicate dialogs.
     */
    private Dialog wifiReminderDialog;
    /**
     * showWifiReminder pauses the video as it shows this dialog, so the positive button restarts
     * playback and the negative button leaves it paused.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    playVideo();
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Kept as one instance so the same object is passed to both subscribe and unsubscribe.
     */
    private YoutubeEventSubscriber topicSubscriber = new YoutubeEventSubscriber();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_youtube;
    }

    /**
     * Holds the fragment through a WeakReference, so messages queued on the worker looper do not
     * keep a destroyed fragment reachable.
     */
    protected static class SharpnessHandler extends Handler {

        private WeakReference<YoutubeFragment> fragmentRef;

        public SharpnessHandler(YoutubeFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For what 1, obj carries the page URL; the fetch runs on this handler's looper, and
            // only a response with non-empty data is forwarded. Any exception is logged and
            // swallowed, so the worker thread keeps running for later messages.
            switch (msg.what) {
                case 1:
                    String url = (String) msg.obj;
                    try {
                        VideoSharpnessResponseBean response = VideoSharpnessBiz.getInstance().getSharpness(url);
                        if (response != null && response.data != null && !response.data.isEmpty()) {
                            // Null when the fragment has already been collected; the result is
                            // then dropped.
                            YoutubeFragment fragment = fragmentRef.get();
                            if (fragment != null) {
                                fragment.onSharpnessLoaded(url, response.data);
                            }
                        }
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                    break;
            }
        }
    }

    /**
     * bindViews runs before createWebView, so progressBar and errorTipsFrame are set before the
     * first page load can raise callbacks that use them.
     */
    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(inflater, savedInstanceState);

        // The thread must be started before getLooper is called; HandlerThread.getLooper returns
        // null for a thread that has not started.
        HandlerThread workThread = new HandlerThread(YoutubeActivity.class.getName() + "work");
        workThread.start();
        workHandler = new SharpnessHandler(this, workThread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());


        bindViews();
        createWebView();


        if (toolbar != null) {
            toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_bg));
        }
        // The toolbar's own navigation icon stays cleared; back navigation goes through
        // navigationButton instead.
        toolbar.setNavigationIcon(null);

        errorTipsFrame.setOnClickListener(this);
    }

    private void bindViews() {
        closeButton.setOnClickListener(this);
        downloadButtonFrame.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
        progressBar = (SmoothProgressBar) findView(R.id.progressBar);
        errorTipsFrame = (FrameLayout) findView(R.id.frame_error_tips);
        errorTextView = (TextView) findView(R.id.text_error);

    }

    /**
     * shouldOverrideUrlLoading loads every link in this same WebView and returns true, so no link
     * leaves for an external browser.
     */
    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                         super.onReceivedError(view, errorCode, description, failingUrl);
                                         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                             showErrorTips();
                                         }

                                     }

                                     @TargetApi(Build.VERSION_CODES.M)
                                     @Override
                                     public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                         super.onReceivedError(view, request, error);

                                         if (request.isForMainFrame()) {
                                             showErrorTips();
                                         }
                                     }

                                     @Override
                                     public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                                         if (error != null) {
                                             NLog.i(TAG, "onReceivedSslError:::::" + error.getUrl());
                                         }
                                         // reject pages with invalid certificates
                                         if (handler != null) {
                                             handler.cancel();
                                         }
                                     }

                                 }
        );
    }

    /**
     * Swaps the WebView for the error frame; tapping the frame runs the frame_error_tips case in
     * onClick, which reverses the swap and reloads.
     */
    public void showErrorTips() {
        errorTipsFrame.setVisibility(View.VISIBLE);
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Calls WebView.onResume through reflection, and only when a pause is pending. The flag is
     * cleared even when webView is null, and both exception kinds are logged without being
     * rethrown.
     */
    public void resumeWebView() {
        try {

            if (resumeWebViewPending) {
                if (webView != null) {
                    WebView.class.getMethod("onResume").invoke(webView);
                }
                resumeWebViewPending = false;
            }
        } catch (RuntimeException ex) {
            NLog.e(TAG, ex);
        } catch (Exception ex) {
            NLog.e(TAG, ex);
        }

    }

    /**
     * Looks up onPause on the runtime class of the WebView. The pending flag is set only after the
     * call succeeds, so a failed pause never triggers a later resume.
     */
    public void pauseWebView() {
        try {
            if (webView != null) {
                webView.getClass().getMethod("onPause").invoke(webView);
                resumeWebViewPending = true;
            }

        } catch (RuntimeException ex) {
            NLog.e(TAG, ex);
        } catch (Exception ex) {
            NLog.e(TAG, ex);
        }
    }

    /**
     * Builds the chrome client on top of VideoEnabledChromeClient, passing null as its third
     * constructor argument, then attaches a fullscreen listener before installing it on the
     * WebView.
     */
    private void setupChromeClient() {
        chromeClient = new VideoEnabledChromeClient(nonVideoContainer, videoContainer, null, webView) {
            private WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (null != progressBar) {
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (View.INVISIBLE == progressBar.getVisibility()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                String currentVideoUrl = view.getUrl();

                if (currentVideoUrl.equals("https://m.youtube.com") || currentVideoUrl.equals("https://m.youtube.com/")) {
                    isWatchPage = false;
                    closeButton.setVisibility(View.GONE);
                    toolbar.setNavigationIcon(null);
                    navigationButton.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    navigationButton.setVisibility(View.VISIBLE);
                    navigationButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
                }
                currentUrl = currentVideoUrl;
                if (currentUrl != null && currentUrl.contains("watch?v=")) {
                    isWatchPage = true;
                    if (isMobileNetworkConnected()) {
                        showWifiReminder();
                    }
                } else {
                    isWatchPage = false;
                }
                NLog.d("onReceivedTitle", String.valueOf(view.getUrl()));

            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                builder.create().show();
                return true;
            }


            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                } else {
                    super.onHideCustomView();
                }
            }
        };

        chromeClient.setFullscreenListener(new VideoEnabledChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean enable) {
                // Entering fullscreen forces landscape, hides the toolbar and download button,
                // turns off the main fragment's menu and passes false to setDrawerEnabled; leaving
                // reverses these, apart from the download button, which stays hidden.
                if (enable) {
                    if (mActivity instanceof MainActivity) {
                        MainActivity activity = ((MainActivity) mActivity);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        downloadButtonFrame.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                        activity.setDrawerEnabled(false);

                        MainFragment fragment = activity.getMainFragment();
                        if (fragment != null) {
                            fragment.setMenuEnabled(false);
                        }

                        // FLAG_FULLSCREEN hides the status bar and FLAG_KEEP_SCREEN_ON stops the
                        // screen sleeping during playback; the attributes must be set again for
                        // the change to take effect. From API 14 on, low-profile mode also dims
                        // the navigation bar.
                        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        activity.getWindow().setAttributes(attrs);

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }

                    }
                } else {
                    if (mActivity instanceof MainActivity) {
                        MainActivity activity = ((MainActivity) mActivity);
                        // Nothing runs unless the host is a MainActivity, so with any other host
                        // the window and orientation are left as they are.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        toolbar.setVisibility(View.VISIBLE);

                        List<VideoSharpnessBean> sharpnessList = sharpnessCache.get(webView.getUrl());
                        if (sharpnessList != null && !sharpnessList.isEmpty()) {
                        }
                        activity.setDrawerEnabled(true);

                        MainFragment fragment = activity.getMainFragment();
                        if (fragment != null) {
                            fragment.setMenuEnabled(true);
                        }
                        // Clears the same two window flags set on entry and restores the normal
                        // system UI.
                        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                        attrs.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        attrs.flags &= ~(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        activity.getWindow().setAttributes(attrs);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    }
                }

            }
        });

        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Turns on JavaScript and DOM storage for the site and enables an 8 MB app cache (8 * 1024 *
     * 1024 = 8,388,608 bytes) in the app's cache directory. Form data is saved, passwords are not,
     * and all cookies are removed, so each newly created WebView starts with none.
     */
    private void configureWebSettings() {

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
        }

        if (webSettings != null) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSaveFormData(true);
            webSettings.setSavePassword(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);


            // setNavDump is reached through reflection, and any Throwable is logged, including the
            // case where the method does not exist on the running platform version; configuration
            // then goes on.
            try {
                Method method = WebSettings.class.getMethod(
                        "setNavDump", boolean.class);
                method.setAccessible(true);
                method.invoke(webSettings, false);
            } catch (Throwable t) {
                NLog.e(TAG, t);
            }

            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            String appCachePath = BaseApplication.getAppContext().getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(appCachePath);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
        }

        // On older platform versions CookieSyncManager must be created before CookieManager is
        // used.
        CookieSyncManager.createInstance(BaseApplication.getAppContext());
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Steps run in order: add the view, install both clients, apply settings, then load. This way
     * the first page already gets the callbacks and runs with JavaScript on.
     */
    private void createWebView() {
        webView = new VideoEnabledWebView(mActivity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        nonVideoContainer.addView(webView);


        setupWebViewClient();

        setupChromeClient();

        configureWebSettings();

        currentUrl = "https://m.youtube.com";
        webView.loadUrl(currentUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation:
                String webUrl = webView.getUrl();
                if (!TextUtils.isEmpty(webUrl)) {
                    NLog.e("youtube", webUrl);
                } else {
                    NLog.e("youtube", "null");
                }

                if (!"https://m.youtube.com".equals(webUrl) && !"https://m.youtube.com/".equals(webUrl)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }

                break;
            case R.id.close:
                if (webView != null) {
                    webView.clearHistory();
                    webView.loadUrl("https://m.youtube.com");
                }
                break;

            case R.id.frame_error_tips:
                errorTipsFrame.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
                break;
            case R.id.download_frame:
                List<VideoSharpnessBean> sharpnessList = sharpnessCache.get(currentUrl);
                if (sharpnessList == null || sharpnessList.isEmpty()) {
                    return;
                }

                // The dialog cannot be cancelled, so it closes only through onCancel or onDownload
                // on this fragment, and both dismiss it.
                DownloadChooseDialog dialog = new DownloadChooseDialog(mActivity);

                dialog.setShowData(sharpnessList);

                dialog.setCancelable(false);
                dialog.setOnEventListener(this);
                dialog.show();


                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(DownloadChooseDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDownload(DownloadChooseDialog dialog, VideoSharpnessBean sharpnessBean) {
        dialog.dismiss();
        try {
            DownloadHelper.createAndStartDownload(Uri.parse(sharpnessBean.downloadUrl), (sharpnessBean.title + sharpnessBean.size), sharpnessBean.ext, sharpnessBean.duration, sharpnessBean.getThumbnail());
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Runs on the worker thread and posts to the main thread. Results for a URL other than
     * currentUrl are dropped: a list fetched for page A arrives while page B is shown and is
     * ignored. An empty list hides the download button, and a non-empty list is cached under its
     * URL.
     */
    public void onSharpnessLoaded(final String url, final List<VideoSharpnessBean> sharpnessList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url) || !url.equals(currentUrl)) {
                    return;
                }

                if (sharpnessList == null || sharpnessList.isEmpty()) {
                    downloadButtonFrame.setVisibility(View.GONE);
                } else {
                    sharpnessCache.put(url, sharpnessList);
                    if (chromeClient != null && !chromeClient.isVideoFullscreen()) {
                    }
                }
            }
        });
    }


    /**
     * A javascript: URL runs the script in the current page, pausing the first video element and
     * leaving webkit fullscreen so the reminder dialog is not hidden behind the video.
     */
    public void pauseVideo() {
        String js = "javascript:" +
                "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
        js += "_ytrp_html5_video.pause();";
        webView.loadUrl(js + "document.webkitCancelFullScreen();");
    }

    /**
     * Uses the same first-video lookup as pauseVideo, then calls play on it.
     */
    public void playVideo() {
        String playVideoJs = "javascript:" +
                "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
        playVideoJs += "_ytrp_html5_video.play();";
        webView.loadUrl(playVideoJs);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseWebView();
        try {
            if (networkReceiver != null) {
                getActivity().unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        resumeWebViewPending = false;
    }

    /**
     * Each call builds a new receiver for the "net_change" action and replaces the field. Only a
     * "net_type" extra equal to 2 raises the reminder, and a missing extra reads as 0. A
     * registration failure is logged.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int netType = intent.getIntExtra("net_type", 0);
                if (netType == 2) {
                    showWifiReminder();
                }

            }
        };

        IntentFilter networkChangeFilter = new IntentFilter("net_change");
        try {
            getActivity().registerReceiver(networkReceiver, networkChangeFilter);
        } catch (IllegalArgumentException e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * The reminder appears only when the "noWifiRemind" setting is 0 (also its value when unset)
     * and a watch page is open. It is not shown again while already visible, so repeated triggers
     * do not stack dialogs, and the video is paused once it appears.
     */
    public void showWifiReminder() {
        int wifiRemind = new PrefsHelper("setting").getInt("noWifiRemind", 0);
        if (wifiRemind == 0 && isWatchPage) {
            if (wifiReminderDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                wifiReminderDialog = builder.setMessage(ResourceUtils.getString(R.string.no_wifi_tip))
                        .setPositiveButton(ResourceUtils.getString(R.string.history_empty_yes), dialogClickListener)
                        .setNegativeButton(ResourceUtils.getString(R.string.history_empty_cancel), dialogClickListener).create();
            }
            wifiReminderDialog.setCanceledOnTouchOutside(false);
            if (!wifiReminderDialog.isShowing()) {
                wifiReminderDialog.show();
                pauseVideo();
            }
        }
    }

    /**
     * Returns true for any connected or connecting active network whose type is not Wi-Fi, so any
     * non-Wi-Fi type counts, not just cellular. With no active network it returns false.
     */
    public boolean isMobileNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            boolean isConnected = activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        subscribeTopic();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unsubscribeTopic();
    }

    private void subscribeTopic() {
        NotificationCenter.defaultCenter().subscriber("youtube", topicSubscriber);
    }

    private void unsubscribeTopic() {
        NotificationCenter.defaultCenter().unsubscribe("youtube", topicSubscriber);
    }

    /**
     * Any String payload on the topic registers the network receiver, and its content is ignored;
     * other payload types do nothing.
     */
    private class YoutubeEventSubscriber implements TopicSubscriber {

        @Override
        public void onEvent(String topic, Object data) {
            if (data instanceof String) {
                registerNetworkReceiver();
            }
        }
    }

}
