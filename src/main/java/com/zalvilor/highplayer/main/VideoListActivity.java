/*
 * Shows a two-column, pull-to-refresh list of videos, fetched ten at a time, for the content id
 * and type passed in the launching intent. Each fetch runs on a shared thread pool and hands its
 * result to ActivityHandler, which applies it on the thread that created the activity. onRefresh
 * and onLoadMore set the fields page and loadingMore before each fetch. The handler reads them to
 * decide whether to replace the list with a new adapter or append to the current one. start builds
 * the intent whose extras onCreate and initActionBar read back.
 */
package com.zalvilor.highplayer.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.zalvilor.highplayer.base.biz.bean.PullVideoBean;
import com.zalvilor.highplayer.base.biz.bean.PullVideoResponseBean;
import com.zalvilor.highplayer.base.biz.PullVideoBiz;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.zalvilor.highplayer.base.ui.LoadableActivity;
import com.zalvilor.highplayer.localvideo.view.VideoItemListDecoration;
import com.zalvilor.highplayer.main.adapter.VideoListAdapter;
import com.zalvilor.highplayer.main.ui.content.LoadMoreFooterView;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoListActivity extends LoadableActivity implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Made in onCreate; every background fetch posts its result through it.
     */
    private ActivityHandler handler;
    IRecyclerView recyclerView;

    private VideoListAdapter adapter;

    /**
     * Static, so every instance shares the one three-thread pool that the first onCreate makes.
     */
    private static ExecutorService executor;

    private int contentId;
    private String type;
    private String typeString;
    /**
     * page counts the load-more requests made. 0 means only the first page has been requested;
     * a refresh starts again from 0.
     */
    public int page = 0;
    /**
     * True while the latest request is a load-more, and onRefresh clears it. It starts true, but
     * with page at 0 the handler still treats the first result as a fresh list.
     */
    public boolean loadingMore = true;
    private LoadMoreFooterView loadMoreFooter;

    @Override
    protected View inflateContent(ViewStub vs) {
        vs.setLayoutResource(R.layout.video_list_activity);
        return vs.inflate();
    }

    @Override
    protected View inflateNoNetwork(ViewStub vs) {
        vs.setLayoutResource(R.layout.item_def_no_network_layout);
        return vs.inflate();
    }

    @Override
    protected View inflateProgress(ViewStub vs) {
        vs.setLayoutResource(R.layout.item_def_progress_layout);
        return vs.inflate();
    }

    @Override
    public void reload() {
        // Always asks for page 1 of 10 with the current contentId and type, the same request
        // onRefresh makes, but it does not reset page or the footer.
        loadVideos(1, 10, contentId, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();

        // Only the first activity creates the pool; later ones reuse it, and nothing here shuts it
        // down.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        // The no-argument Handler constructor binds to the current thread's looper, so built here
        // in onCreate it delivers results on the main thread, where views may be touched.
        handler = new ActivityHandler(this);

        // Missing extras give contentId 0 and a null type, and these are passed to the fetch as
        // they are.
        contentId = getIntent().getIntExtra("contentId", 0);
        type = getIntent().getStringExtra("type");
        recyclerView = findViewById(R.id.iRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.addItemDecoration(new VideoItemListDecoration());
        // Kept so the handler and onLoadMore can switch the footer between LOADING, GONE and
        // THE_END.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        checkNetworkAndLoad();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no menu selection is passed on after this.
        return true;
    }

    private void initActionBar() {
        ActionBar actionBar = getMDActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // typeString is used only as the action bar title.
        typeString = getIntent().getStringExtra("typeString");
        actionBar.setTitle(typeString);
    }

    /**
     * Loads a page of videos on the executor and posts the result to the handler.
     *
     * @param page
     * @param pageSize
     * @param contentId
     * @param type
     */
    private void loadVideos(final int page, final int pageSize, final int contentId, final String type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An IOException or TaskException leaves videoList null and the failure is only
                // logged. A message is still sent, so the handler can stop the refresh indicator
                // or end load-more.
                PullVideoResponseBean videoList = null;
                PullVideoBiz pullVideoBiz = PullVideoBiz.getInstance();
                try {
                    videoList = pullVideoBiz.getPullVideos(contentId, type, page, pageSize);
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                } catch (TaskException e) {
                    NLog.printStackTrace(e);
                }
                Message msg = new Message();
                msg.what = 0;
                Bundle data = new Bundle();
                if (videoList != null) {
                    data.putSerializable("data", videoList);
                } else {
                    // Storing null keeps the "data" key, so the handler reads null and takes its
                    // empty-result branch.
                    data.putSerializable("data", null);
                }
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Static and holding a WeakReference, so a queued message does not keep a finished activity
     * alive. If the activity has been collected, the message is dropped.
     */
    public static class ActivityHandler extends Handler {

        WeakReference<VideoListActivity> activityRef;

        public ActivityHandler(VideoListActivity activity) {
            activityRef = new WeakReference<VideoListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoListActivity activity = activityRef.get();
            if(activity == null) return;
            switch (msg.what) {
                case 0:
                    if (msg.getData() != null) {
                        PullVideoResponseBean videoList = (PullVideoResponseBean) msg.getData().getSerializable("data");
                        // Null or empty result: after a load-more the footer shows THE_END,
                        // otherwise it is hidden and a refresh indicator stops. The list is left
                        // untouched.
                        if (videoList == null || videoList.data == null || videoList.data.size() == 0) {
                            if (activity.page != 0 && activity.loadingMore) {
                                activity.loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                            } else {
                                activity.loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                                activity.recyclerView.setRefreshing(false);
                            }

                        } else {
                            // A load-more result is appended to the current adapter and the footer
                            // returns to idle, ready for the next page.
                            if (activity.page != 0 && activity.loadingMore) {
                                activity.adapter.addVideos((ArrayList<PullVideoBean>) videoList.data);
                                activity.loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                            } else {
                                // A first page or a refresh gets a new adapter over the returned
                                // list, replacing whatever was shown. Later load-more pages are
                                // appended to this same list.
                                activity.adapter = new VideoListAdapter(activity, videoList.data, activity);
                                activity.recyclerView.setLayoutManager(new GridLayoutManager
                                        (activity, 2));
                                activity.recyclerView.setIAdapter(activity.adapter);
                                activity.recyclerView.setRefreshing(false);
                            }

                        }
                        // Reached for empty and full results alike, so the content view is shown
                        // even when nothing was loaded.
                        activity.showContentView();
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Does nothing while the footer reports it cannot load, or while the list has no items.
        if (loadMoreFooter.canLoadMore() && adapter.getItemCount() > 0) {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
            page++;
            loadingMore = true;
            // page is bumped first and page + 1 is requested. The first load-more sets page to 1
            // and asks for page 2, the next sets 2 and asks for 3, following the page 1 that
            // onRefresh and reload fetch.
            loadVideos(page + 1, 10, contentId, type);
        }
    }

    @Override
    public void onRefresh() {
        loadingMore = false;
        // With page at 0 and loadingMore false, the handler treats the answer as a new first page.
        page = 0;
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        loadVideos(1, 10, contentId, type);
    }


    /**
     * onCreate and initActionBar read these three extras back under the same keys, so a key
     * renamed here must be renamed there too.
     */
    public static void start(Context context, int contentId, String type, String typeString) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("type", type);
        intent.putExtra("typeString", typeString);
        context.startActivity(intent);
    }
}
