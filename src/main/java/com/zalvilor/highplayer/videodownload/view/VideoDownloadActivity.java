/*
 * Hosts a two-page pager, downloading at index 0 and downloaded at index 1, switched by tabs, with
 * an action-bar delete item that toggles edit mode on the current page. Download-manager callbacks
 * are posted to the main-thread handler, which sorts messages whose n is 1001 into the two shared
 * lists by success status and refreshes both pages. The handler understands three message kinds: 0
 * hands one message to the downloading page, 1 refreshes both pages and the delete item's
 * visibility, and 2 pushes fresh storage figures. A self-rescheduling RefreshTask reads storage on
 * a background thread. onDestroy unsubscribes, releases both pages, empties the handler queue and
 * shuts the executor down.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.videodownload.DownloadUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.framework.notification.TopicSubscriber;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.aisen.download.DownloadManager;
import org.aisen.download.DownloadMsg;
import org.aisen.download.d;
import org.aisen.download.core.status.DownloadStatus;

public class VideoDownloadActivity extends BaseActivity {

    private final static String TAG = VideoDownloadActivity.class.getSimpleName();
    private final static Object LOCK = new Object();

    @ViewInject(id = R.id.download_viewpager)
    private DownloadViewpager viewPager;

    @ViewInject(id = R.id.download_downloading)
    private TextView downloadingTab;

    @ViewInject(id = R.id.download_downloaded)
    private TextView downloadedTab;

    @ViewInject(id = R.id.download_downloading_line)
    private View downloadingLine;

    @ViewInject(id = R.id.download_downloaded_line)
    private View downloadedLine;

    private DownloadingView downloadingView;

    private DownloadedPanel downloadedView;

    /**
     * Written and read on the main thread, by the download listener, the handler and the page
     * views.
     */
    private List<DownloadMsg> downloadingMsgs = new CopyOnWriteArrayList<>();

    /**
     * The same list instance is given to DownloadedPanel, so items added here show up there after
     * a refresh.
     */
    private List<DownloadMsg> downloadedMsgs = new CopyOnWriteArrayList<>();

    /**
     * Page order must match the indexes used by the tabs, the menu handler and message 1: 0 is
     * downloading, 1 is downloaded.
     */
    private List<View> pages = new ArrayList<>(2);

    private Menu menu;

    /**
     * Set by both edit-topic subscribers. It decides whether the delete item publishes true (enter
     * edit mode) or false (leave it).
     */
    private boolean editMode = false;

    /**
     * Index 0 is free space and index 1 is total space, as passed to updateStorage. The background
     * read replaces the whole array, and volatile makes the new reference visible to the main
     * thread.
     */
    volatile long[] storageSpace = new long[2];

    /**
     * A single thread runs the storage reads one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Built during field initialisation on the main thread, so the handler and everything posted
     * to it run on the main looper.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * 15 seconds between storage reads.
     */
    private int refreshInterval = 15 * 1000;

    /**
     * Follows DOWNLOADING_TOPIC, which the delete item publishes. true swaps the delete icon for a
     * cancel title and makes both tabs unclickable, so the page cannot change during editing.
     * false restores them and shows the delete item only when the downloading list has entries,
     * showing the empty hint otherwise.
     */
    private TopicSubscriber<Boolean> downloadingSubscriber = new TopicSubscriber<Boolean>() {
        @Override
        public void onEvent(String topic, Boolean value) {
            VideoDownloadActivity.this.editMode = value;
            MenuItem menuItem = menu.findItem(R.id.download_delete);
            if (value) {
                menuItem.setIcon(null);
                menuItem.setTitle(R.string.download_cancel);
                downloadedTab.setClickable(false);
                downloadingTab.setClickable(false);
            } else {
                menuItem.setIcon(ResourceUtils.getDrawable(R.drawable.toolbar_delete_background));
                menuItem.setTitle(null);
                downloadedTab.setClickable(true);
                downloadingTab.setClickable(true);
                if (downloadingMsgs == null || downloadingMsgs.isEmpty()) {
                    downloadingView.setEmptyVisible(true);
                    menuItem.setVisible(false);
                } else {
                    downloadingView.setEmptyVisible(false);
                    menuItem.setVisible(true);
                }
            }
        }
    };

    /**
     * The same as downloadingSubscriber, but for DOWNLOADED_TOPIC, checking the downloaded list
     * and the downloaded page.
     */
    private TopicSubscriber<Boolean> downloadedSubscriber = new TopicSubscriber<Boolean>() {
        @Override
        public void onEvent(String s, Boolean value) {
            VideoDownloadActivity.this.editMode = value;
            MenuItem menuItem = menu.findItem(R.id.download_delete);
            if (value) {
                menuItem.setIcon(null);
                menuItem.setTitle(R.string.download_cancel);
                downloadedTab.setClickable(false);
                downloadingTab.setClickable(false);
            } else {
                menuItem.setIcon(ResourceUtils.getDrawable(R.drawable.toolbar_delete_background));
                menuItem.setTitle(null);
                downloadedTab.setClickable(true);
                downloadingTab.setClickable(true);
                if (downloadedMsgs == null || downloadedMsgs.isEmpty()) {
                    downloadedView.setEmptyVisible(true);
                    menuItem.setVisible(false);
                } else {
                    downloadedView.setEmptyVisible(false);
                    menuItem.setVisible(true);
                }
            }
        }
    };

    /**
     * Download-manager callbacks are handed to the main thread, so both lists are only changed
     * there, and a change reaches the lists' adapters before the next layout.
     */
    private d downloadListener = new d() {
        @Override
        public void a(final DownloadMsg msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only messages whose n is 1001 are handled. A single update for a message
                    // that is not in the downloading list is ignored.
                    if (msg.n == 1001) {
                        int position = downloadingMsgs.indexOf(msg);
                        if (position != -1) {
                            // finished downloads move to the downloaded list
                            if (DownloadStatus.isSuccess(msg.status)) {
                                downloadingMsgs.remove(position);
                                NLog.d(TAG, "publish one %s", msg.title);
                                downloadedMsgs.add(msg);
                                notifyDataChanged();
                            } else {
                                // Any other status for a tracked message goes to the downloading
                                // page as message 0.
                                sendDownloadMsg(msg);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void a(final List<DownloadMsg> msgs) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A batch puts each message whose n is 1001 into one list by status. The
                    // contains checks keep repeated batches from adding an entry twice, and both
                    // pages are refreshed once after the loop, not once per item.
                    if (msgs == null || msgs.isEmpty()) return;
                    for (int i = 0; i < msgs.size(); i++) {
                        DownloadMsg msg = msgs.get(i);
                        if (msg.n == 1001) {
                            if (DownloadStatus.isSuccess(msg.status)) {
                                NLog.d(TAG, "publish list %s", msg.title);
                                if (!downloadedMsgs.contains(msg))
                                    downloadedMsgs.add(msg);
                            } else {
                                if (!downloadingMsgs.contains(msg))
                                    downloadingMsgs.add(msg);
                            }
                        }
                    }
                    notifyDataChanged();
                }
            });

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Switches page without animation, recolours the tab texts and underlines, and shows the
     * delete item only if the chosen page has items.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MenuItem menuItem = menu.findItem(R.id.download_delete);
            switch (view.getId()) {
                case R.id.download_downloading:
                    viewPager.setCurrentItem(0, false);
                    downloadingTab.setTextColor(ResourceUtils.getColor(R.color.video_seekbar_bg));
                    downloadedTab.setTextColor(ResourceUtils.getColor(R.color.text_black));
                    downloadingLine.setBackgroundColor(ResourceUtils.getColor(R.color.video_seekbar_bg));
                    downloadedLine.setBackgroundColor(ResourceUtils.getColor(R.color.text_white));
                    if (downloadingMsgs == null || downloadingMsgs.isEmpty()) {
                        menuItem.setVisible(false);
                    } else {
                        menuItem.setVisible(true);
                    }
                    break;
                case R.id.download_downloaded:
                    viewPager.setCurrentItem(1, false);
                    downloadingTab.setTextColor(ResourceUtils.getColor(R.color.text_black));
                    downloadedTab.setTextColor(ResourceUtils.getColor(R.color.video_seekbar_bg));
                    downloadingLine.setBackgroundColor(ResourceUtils.getColor(R.color.text_white));
                    downloadedLine.setBackgroundColor(ResourceUtils.getColor(R.color.video_seekbar_bg));
                    if (downloadedMsgs == null || downloadedMsgs.isEmpty()) {
                        menuItem.setVisible(false);
                    } else {
                        menuItem.setVisible(true);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_download);
        ActionBar actionBar = getMDActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        DownloadManager.getInstance().c().a(downloadListener);
        DownloadManager.getInstance().b();
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);
        downloadingView = new DownloadingView(this, downloadingMsgs);
        downloadedView = new DownloadedPanel(this, downloadedMsgs);
        // Both pages are built now, in pager order, so their views exist before any callback or
        // handler message reaches them.
        pages.add(downloadingView.createView());
        pages.add(downloadedView.createView());
        DownloadViewPagerAdapter adapter = new DownloadViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both views attached, so refreshes and storage updates
        // reach the page that is not showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setNoScroll(true);
        downloadingTab.setOnClickListener(tabClickListener);
        downloadedTab.setOnClickListener(tabClickListener);
        // Starts the storage refresh loop; each RefreshTask schedules the next one.
        handler.post(new RefreshTask());
        registerSubscribers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        NLog.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_download, menu);
        // Kept for the subscribers, the tab listener and message 1, which all look up the delete
        // item. Page 0 is shown first, so the initial visibility follows the downloading list.
        this.menu = menu;
        MenuItem menuItem = menu.findItem(R.id.download_delete);
        if (!downloadingMsgs.isEmpty()) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same item enters or leaves edit mode on the current page by publishing true or false
        // on that page's topic. The subscribers above then update editMode, the item and the tabs.
        switch (item.getItemId()) {
            case R.id.download_delete:
                int position = viewPager.getCurrentItem();
                if (!editMode) {
                    switch (position) {
                        case 0:
                            NotificationCenter.defaultCenter().publish(DownloadingAdapter.DOWNLOADING_TOPIC, true);
                            break;
                        case 1:
                            NotificationCenter.defaultCenter().publish(DownloadedAdapter.DOWNLOADED_TOPIC, true);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            NotificationCenter.defaultCenter().publish(DownloadingAdapter.DOWNLOADING_TOPIC, false);
                            break;
                        case 1:
                            NotificationCenter.defaultCenter().publish(DownloadedAdapter.DOWNLOADED_TOPIC, false);
                            break;
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void registerSubscribers() {
        NotificationCenter.defaultCenter().subscriber(DownloadingAdapter.DOWNLOADING_TOPIC, downloadingSubscriber);
        NotificationCenter.defaultCenter().subscriber(DownloadedAdapter.DOWNLOADED_TOPIC, downloadedSubscriber);
    }

    public void unregisterSubscribers() {
        NotificationCenter.defaultCenter().unsubscribe(DownloadingAdapter.DOWNLOADING_TOPIC, downloadingSubscriber);
        NotificationCenter.defaultCenter().unsubscribe(DownloadedAdapter.DOWNLOADED_TOPIC, downloadedSubscriber);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, VideoDownloadActivity.class);
        context.startActivity(intent);
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive.
     * Messages are dropped once it is gone or finishing.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<VideoDownloadActivity> activityRef;

        public ActivityHandler(VideoDownloadActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null) return;
            VideoDownloadActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case 0:
                    // Reads the parcelable that sendDownloadMsg stored under "msg".
                    DownloadMsg downloadMsg = msg.getData().getParcelable("msg");
                    if (downloadMsg != null) {
                        if (AppInfo.isTestMode()) {
                            NLog.d(TAG, "downloadMsg : %s", downloadMsg.toString());
                        }
                        activity.onDownloadMsg(downloadMsg);
                    }
                    break;
                case 1:
                    // Refreshes both pages, then sets the delete item's visibility from the
                    // current page's list. It is skipped until onCreateOptionsMenu has stored the
                    // menu.
                    activity.downloadingView.refreshList();
                    activity.downloadedView.refresh();
                    if (activity.menu != null) {
                        MenuItem menuItem = activity.menu.findItem(R.id.download_delete);
                        if (activity.viewPager.getCurrentItem() == 0) {
                            if (activity.downloadingMsgs.isEmpty()) {
                                menuItem.setVisible(false);
                            } else {
                                menuItem.setVisible(true);
                            }
                        } else if (activity.viewPager.getCurrentItem() == 1) {
                            if (activity.downloadedMsgs.isEmpty()) {
                                menuItem.setVisible(false);
                            } else {
                                menuItem.setVisible(true);
                            }
                        }
                    }
                    break;
                case 2:
                    // Uses the latest array written by the background read: index 0 is free, index
                    // 1 is total.
                    activity.downloadingView.updateStorage(activity.storageSpace[0], activity.storageSpace[1]);
                    activity.downloadedView.updateStorage(activity.storageSpace[0], activity.storageSpace[1]);
                    break;
            }
        }
    }

    /**
     * Reached only through message 0, on the main thread.
     */
    public void onDownloadMsg(DownloadMsg msg) {
        downloadingView.addDownload(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSubscribers();
        downloadingView.release();
        downloadedView.release();
        // Removing every pending message and runnable also drops the scheduled RefreshTask, which
        // ends the refresh loop. shutdown lets a read already running finish; its message 2 is
        // then dropped because the activity is finishing.
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    /**
     * The parcelable goes through the message bundle to the handler.
     */
    private void sendDownloadMsg(DownloadMsg msg) {
        // Goes through the queue, so the downloading page sees the update on a later pass of the
        // main loop, not inside the current callback.
        Message message = new Message();
        message.what = 0;
        message.getData().putParcelable("msg", msg);
        message.setTarget(handler);
        message.sendToTarget();
    }

    private void notifyDataChanged() {
        Message message = new Message();
        message.what = 1;
        // dispatchMessage runs handleMessage immediately on the calling thread, here the main
        // thread inside the posted callback, so the pages refresh before the callback returns.
        handler.dispatchMessage(message);
    }

    // Reads the storage space in the background and reschedules itself
    private class RefreshTask implements Runnable {

        @Override
        public void run() {
            // The storage read runs off the main thread. Its result is published by replacing
            // storageSpace and then queuing message 2 for the handler.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    storageSpace = DownloadUtils.getStorageSpace();
                    handler.obtainMessage(2).sendToTarget();
                }
            });
            // The next run is scheduled whether or not this read has finished. The single-thread
            // executor then runs queued reads one at a time, in order.
            handler.postDelayed(new RefreshTask(), refreshInterval);
        }
    }
}
