/*
 * Chrome client that moves a page's full-screen video into a separate layout. onShowCustomView
 * hides the page layout and adds the video view to the video layout. onHideCustomView reverses
 * that and releases the callback. The videoFullscreen flag guards both directions, and the
 * listener is told after each switch.
 */
package com.zalvilor.highplayer.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video in the video layout instead of the page layout, and the page
 * again when the video leaves full screen, telling its {@link FullscreenListener} each time.
 */
public class VideoEnabledChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private final ViewGroup nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VideoEnabledWebView webView;

    private boolean videoFullscreen = false;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private FullscreenListener fullscreenListener;

    /**
     * @param loadingView shown while the video loads; null for the WebView's own
     */
    public VideoEnabledChromeClient(ViewGroup nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                    VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public boolean isVideoFullscreen() {
        return videoFullscreen;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (videoFullscreen) {
            // A second full-screen request while one is showing is refused by reporting the new
            // view as hidden at once.
            callback.onCustomViewHidden();
            return;
        }
        videoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE keeps the page layout measured while it is out of sight.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        // The page reports the end of the video through the web view's bridge.
        if (webView != null) {
            // Attaches an 'ended' listener to the page's first video element, which calls the
            // bridge of VideoEnabledWebView. If the page has no video element, nothing is
            // attached.
            webView.evaluateJavascript("(function(){var v=document.querySelector('video');"
                    + "if(v){v.addEventListener('ended',function(){_VideoEnabledWebView.notifyVideoEnd();});}})()", null);
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Hide may come from both the WebView and the bridge, and this guard turns every call
        // after the first into a no-op.
        if (!videoFullscreen) {
            return;
        }
        videoFullscreen = false;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            // Tells the WebView the custom view is gone so the page can go back to inline
            // playback.
            videoViewCallback.onCustomViewHidden();
        }
        // Drops the references so the finished video view and its callback are not held.
        videoView = null;
        videoViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            // A caller-supplied view is made visible each time because it may have been hidden
            // after an earlier load.
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
