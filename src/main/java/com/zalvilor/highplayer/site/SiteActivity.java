/*
 * Runs an in-app WebView browser. start turns typed text into an address or a search, and onCreate
 * builds the WebView and hooks its clients. Each finished load records a history row, injects a
 * click hook that hands YouTube watch links to the YoutubeClkHandler bridge, and asks SiteModel
 * whether the page is bookmarked. That answer sits in bookmarked, which onPrepareOptionsMenu reads
 * for the menu title and the bookmark item flips after saving or deleting. favicon holds the last
 * icon from either client and is stored with a new bookmark.
 */
package com.zalvilor.highplayer.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.database.HighVideoDbHelper;
import com.zalvilor.highplayer.base.database.SiteBookmarkDao;
import com.zalvilor.highplayer.base.database.SiteHistoryDao;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.base.view.VideoEnabledChromeClient;
import com.zalvilor.highplayer.base.view.VideoEnabledWebView;
import com.zalvilor.highplayer.site.callback.SiteCallbacks;
import com.zalvilor.highplayer.site.model.SiteHistoryModel;
import com.zalvilor.highplayer.site.model.SiteModel;
import com.zalvilor.highplayer.youtube.YoutubeClkHandler;
import com.zalvilor.videoplayer.you.media.R;

/**
 * In-app browser (page "2002"). Records each visited page in the site history and adds the page
 * to the bookmarks or removes it from there.
 */
public class SiteActivity extends BaseActivity {

    private static final String SEARCH_URL = "https://www.google.com/search?q=";

    /**
     * The page the user came from, for the page events; callers set it after start().
     */
    public static String pageSource = "";

    private VideoEnabledWebView webView;
    private VideoEnabledChromeClient chromeClient;
    private ProgressBar progressBar;
    private Bitmap favicon;
    /**
     * Bookmark state of the current page, set asynchronously after each load and flipped by the
     * bookmark item; false until the first check answers.
     */
    private boolean bookmarked = false;

    /**
     * @param typed true when the text comes from the user: it may be a web address without
     *              scheme or words to search for
     */
    public static void start(Context context, String urlOrText, boolean typed) {
        Intent intent = new Intent(context, SiteActivity.class);
        // Only typed text goes through toUrl; other values are passed on as given.
        intent.putExtra("init_url", typed ? toUrl(urlOrText) : urlOrText);
        // A context that is not an Activity has no task to start into, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static String toUrl(String text) {
        String t = text.trim();
        if (URLUtil.isNetworkUrl(t)) {
            return t;
        }
        if (Patterns.WEB_URL.matcher(t).matches()) {
            return "http://" + t;
        }
        return SEARCH_URL + Uri.encode(t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        final ActionBar actionBar = getMDActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String url = getIntent().getStringExtra("init_url");
        // The title starts as the URL and is replaced once the page reports its own title.
        actionBar.setTitle(url);

        ViewGroup pageLayout = findViewById(R.id.site_page_layout);
        progressBar = findViewById(R.id.site_progress);
        webView = new VideoEnabledWebView(this);
        // Index 0 puts the WebView first among the layout's children, so the progress bar and any
        // later children are drawn over it.
        pageLayout.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A YouTube video opened from a page goes to YoutubeActivity through this bridge.
        webView.addJavascriptInterface(new YoutubeClkHandler(), "YoutubeClkHandler");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                progressBar.setVisibility(View.VISIBLE);
                // The icon given at page start; onReceivedIcon may replace it later in the load.
                favicon = icon;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The listener runs in the capture phase and catches clicks on links to
                // youtube.com/watch or youtu.be/, cancels their navigation and passes the link to
                // the bridge instead.
                view.evaluateJavascript("document.addEventListener('click',function(e){"
                        + "var a=e.target.closest('a');if(a&&/youtube\\.com\\/watch|youtu\\.be\\//.test(a.href)){"
                        + "e.preventDefault();YoutubeClkHandler.onEvent(a.href);}},true);", null);
                // The title may still be empty here; recordVisit then names the row by the URL.
                recordVisit(url, view.getTitle());
                SiteModel.isBookmarked(url, new SiteCallbacks.BookmarkCheckCallback() {
                    @Override
                    public void onResult(boolean hasBookmarked) {
                        // Rebuilding the menu makes the bookmark title follow the new answer.
                        bookmarked = hasBookmarked;
                        supportInvalidateOptionsMenu();
                    }
                });
            }
        });
        chromeClient = new VideoEnabledChromeClient(pageLayout,
                (ViewGroup) findViewById(R.id.site_video_layout), null, webView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                actionBar.setTitle(title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                favicon = icon;
            }
        };
        chromeClient.setFullscreenListener(new VideoEnabledChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                // The action bar is hidden while a video is fullscreen and shown again when it
                // leaves.
                if (fullscreen) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        });
        webView.setWebChromeClient(chromeClient);

        // Reports the page open with pageSource as it is at this moment; the bookmark item reports
        // a second event with other fields.
        DataReporter.getReporter().report(new PageEvent(pageSource, "2002", "", "1"));
        // With no URL the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * A revisit replaces the page's old row, so the page moves to the top of the history.
     */
    private void recordVisit(final String url, String title) {
        final SiteHistoryModel history = new SiteHistoryModel();
        history.setUri(url);
        history.setName(TextUtils.isEmpty(title) ? url : title);
        // Taken on the UI thread, so the timestamp is the moment the page finished loading.
        history.setTimestamp(System.currentTimeMillis());
        HighVideoDbHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Deletes by site_history_uri before the new row is inserted; both steps run on
                // the database executor, off the UI thread.
                synchronized ("lock") {
                    SQLiteDatabase db = HighVideoDbHelper.getInstance().getWritableDatabase();
                    db.delete("tb_site_history", "site_history_uri=?", new String[]{url});
                    db.close();
                }
                SiteHistoryDao.insert(history);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.site_browser, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "remove" while the page is bookmarked and "add" otherwise.
        menu.findItem(R.id.site_bookmark).setTitle(bookmarked ? R.string.site_bookmark_remove : R.string.site_bookmark_add);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, and a page that has no URL yet, go to the superclass.
        if (item.getItemId() != R.id.site_bookmark || TextUtils.isEmpty(webView.getUrl())) {
            return super.onOptionsItemSelected(item);
        }
        SiteModel site = new SiteModel();
        site.setUrl(webView.getUrl());
        if (bookmarked) {
            // Removal is looked up by URL, so only the URL is set on the model.
            SiteBookmarkDao.deleteByUri(site);
        } else {
            site.setName(TextUtils.isEmpty(webView.getTitle()) ? webView.getUrl() : webView.getTitle());
            // favicon may be null when no icon has arrived for the page.
            site.setIcon(favicon);
            site.setTimestamp(System.currentTimeMillis());
            site.save();
        }
        // The flag flips right away, without waiting for the database, and the menu is rebuilt to
        // match.
        bookmarked = !bookmarked;
        supportInvalidateOptionsMenu();
        DataReporter.getReporter().report(new PageEvent(pageSource, "2002", "1", "2"));
        return true;
    }

    @Override
    public boolean onBackClick() {
        // Back first leaves fullscreen video, then steps back in the WebView's history, and only
        // then falls to the superclass.
        if (chromeClient.isVideoFullscreen()) {
            chromeClient.onHideCustomView();
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
