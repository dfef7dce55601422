/*
 * Shows the videos of one folder or folder group as a list, lets the user sort them by time or by
 * size, and lets the user select videos and delete them. The list first comes from the launching
 * intent; after that, reloads on a work HandlerThread read every VideoDao record, drop missing or
 * short videos, filter them by groupId, sort them by the adapter's sort mode and hand the result
 * back to the main thread. A ContentObserver on LocalVideoModel.CONTENT_URI triggers these
 * reloads, and reloadToken lets a burst of changes collapse into one. The selection lives in
 * deleteList and in each video's isDeleteCheck flag, and isNormalMode drives the toolbar and
 * bottom bar. A confirmed delete runs on the work thread and then updates the list on the UI
 * thread.
 */
package com.zalvilor.highplayer.localvideo;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.FolderGrouper;
import com.zalvilor.highplayer.base.utils.FormatUtils;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.SizeComparator;
import com.zalvilor.highplayer.base.utils.TimeComparator;
import com.zalvilor.highplayer.base.utils.ToastUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.localvideo.adapter.FolderVideoAdapter;
import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.highplayer.localvideo.bean.VideoRecord;
import com.zalvilor.highplayer.localvideo.scan.ScanClient;
import com.zalvilor.highplayer.localvideo.scan.ScanGroupManager;
import com.zalvilor.highplayer.localvideo.scan.ScanListener;
import com.zalvilor.highplayer.localvideo.scan.VideoDao;
import com.zalvilor.highplayer.localvideo.view.DeleteConfirmDialog;
import com.zalvilor.highplayer.localvideo.view.RecyclerItemDecoration;
import com.zalvilor.highplayer.localvideo.view.ShowTypePopup;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 本地视频页面
 */

public class LocalVideoActivity extends BaseActivity implements View.OnClickListener, FolderVideoAdapter.OnItemCheckListener, ScanListener, ShowTypePopup.OnSortTypeListener, DeleteConfirmDialog.OnDeleteListener {

    private final String logTag = LocalVideoActivity.class.getSimpleName();
    /**
     * Shared by all instances. An empty string means unset; getPageId turns it into "1", the menu
     * actions overwrite it and onPause resets it to empty.
     */
    public static String pageId = "";

    @ViewInject(R.id.local_video_recycler_view)
    private RecyclerView videoRecycler;

    @ViewInject(R.id.image_show_type)
    private ImageView showTypeImage;

    @ViewInject(R.id.local_bottom_layout)
    private LinearLayout bottomLayout;

    @ViewInject(R.id.text_local_all_check)
    private TextView allCheckText;

    @ViewInject(R.id.text_local_delete)
    private TextView deleteText;

    /**
     * True while videos are being selected for deletion. It is saved in onSaveInstanceState and
     * restored in readIntentState; enterDeleteMode and exitDeleteMode do not change it.
     */
    private volatile boolean isDeleteMode;
    /**
     * Read by onPrepareOptionsMenu to choose between the delete and cancel items; false only
     * between enterDeleteMode and exitDeleteMode.
     */
    private boolean isNormalMode = true;
    /**
     * Mirrors the label of allCheckText, so one tap on it checks all videos and the next tap
     * unchecks them.
     */
    private boolean isAllChecked = false;

    private ShowTypePopup showTypePopup;
    private FolderVideoAdapter adapter;
    /**
     * The list on screen. Its items carry isDeleteCheck flags; showVideos replaces it and delete
     * removes from it, both on the main thread.
     */
    private List<LocalVideoModel> videoList;
    /**
     * Bound in onCreate; its listener is cleared and it is unbound in onDestroy.
     */
    private ScanClient videoLoader = new ScanClient();
    /**
     * Either a "#"-prefixed key looked up in ScanGroupManager or a single directory;
     * loadGroupVideos and FolderGrouper both read it.
     */
    private String groupId;
    /**
     * Each reload empties this handler's whole queue, so only the newest result reaches the
     * screen.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in registerMediaObserver; every reload, delete and filter step is queued on it.
     */
    private Handler workHandler;
    // Token of the reload runnables on workHandler, so a new media change drops only those.
    private final Object reloadToken = new Object();

    @ViewInject(R.id.frame_no_video)
    private FrameLayout noVideoFrame;
    /**
     * True when the last load found no videos; it hides the toolbar menu and the sort frame.
     */
    private boolean isListEmpty = false;
    /**
     * -1 when the title came in as a string extra instead of a resource id.
     */
    private int folderNameRes;
    private String folderName;

    /**
     * Videos picked for deletion. The all-check action fills it with a copy of videoList, and it
     * is saved across recreation.
     */
    private ArrayList<LocalVideoModel> deleteList;
    private DeleteConfirmDialog deleteDialog;

    @ViewInject(R.id.show_type_showing_view)
    private View showTypeShowingView;

    @ViewInject(R.id.show_type_frame)
    private FrameLayout showTypeFrame;

    @ViewInject(R.id.image_show_type_add)
    private ImageView showTypeAddImage;

    @ViewInject(R.id.bottom_horizontal_line)
    private View bottomHorizontalLine;
    /**
     * Set on the work thread when a file cannot be deleted. Only the toolbar delete action resets
     * it, so it can carry over into a later delete.
     */
    private boolean hasDeleteFailure = false;

    @ViewInject(R.id.localvideo_load_frame)
    private FrameLayout loadFrame;
    /**
     * True from the delete confirm until the UI-thread step of the delete finishes; it makes the
     * cancel item stop the delete instead of clearing the selection.
     */
    private boolean isDeleting = false;
    /**
     * Read by the delete loop on the work thread before each video; home and cancel set it, and
     * the end of a delete clears it.
     */
    private boolean cancelDelete = false;

    //观察者模式
    private ContentObserver mediaObserver;

    //是否点了排序
    private boolean showTypeClicked = false;
    /**
     * Created in onCreate before the first reload, which reads all records from it.
     */
    private VideoDao videoDao;

    /**
     * Both starters put the title under "folder_name": this one as an int resource id, the other
     * as a String. readIntentState tries the int first, with -1 as its default.
     */
    public static void startWithFolderId(Context context, String groupId, ArrayList<LocalVideoModel> videos, int folderNameRes, boolean isDelete) {
        Intent intent = new Intent(context, LocalVideoActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putParcelableArrayListExtra("list", videos);
        intent.putExtra("folder_name", folderNameRes);
        intent.putExtra("delete_button", isDelete);
        context.startActivity(intent);
    }

    /**
     * Same extras as startWithFolderId, but the title is a plain String, so readIntentState finds
     * no int and falls back to reading a String.
     */
    public static void startWithFolderName(Context context, String groupId, ArrayList<LocalVideoModel> videos, String folderName, boolean isDelete) {
        Intent intent = new Intent(context, LocalVideoActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putParcelableArrayListExtra("list", videos);
        intent.putExtra("folder_name", folderName);
        intent.putExtra("delete_button", isDelete);
        context.startActivity(intent);
    }

    /**
     * The order matters: readIntentState must fill videoList before setupViews hands it to the
     * adapter. registerMediaObserver must create workHandler and videoDao must exist before
     * reloadVideosDelayed(0) queues the first reload, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        this.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        this.getMDActionBar().setHomeButtonEnabled(true);
        readIntentState(savedInstanceState);
        setupViews();
        videoLoader.bind();
        loadGroupVideos();

        videoDao = new VideoDao(LocalVideoActivity.this);
        registerMediaObserver();
        reloadVideosDelayed(0);
    }

    /**
     * These two keys are read back in readIntentState, so a recreated activity reopens with the
     * same selection and mode.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("delete_list", deleteList);
        outState.putBoolean("delete_status", isDeleteMode);
    }

    /**
     * Does nothing when groupId is null. A "#" prefix means the key after it selects several
     * directories, one per VideoRecord; they are scanned with the flag false. Any other id is a
     * single directory scanned with the flag true. Nothing is scanned if the key has no records.
     */
    private void loadGroupVideos() {
        ArrayList<String> data = new ArrayList<>();
        if (groupId == null) {
            return;
        }
        if (groupId.startsWith("#")) {
            String key = groupId.substring(1);
            ArrayList<VideoRecord> records = ScanGroupManager.getInstance().getGroupsByKey(key);
            if (records != null) {
                for (VideoRecord record : records) {
                    data.add(record.dir);
                }
                videoLoader.startScan(3, data, false);
            }
        } else {
            data.add(groupId);
            videoLoader.startScan(3, data, true);
        }
    }

    /**
     * The observer takes workHandler, so onChange and its lastChangeTime run only on the "work"
     * thread, the same thread the reloads run on. Registering with true also reports changes under
     * descendant URIs.
     */
    private void registerMediaObserver() {
        HandlerThread workThread = new HandlerThread("work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        mediaObserver = new ContentObserver(workHandler) {
            long lastChangeTime = 0;
            @Override
            public void onChange(boolean selfChange) {
                Calendar calendar = Calendar.getInstance();
                long now = calendar.getTimeInMillis();
                // Changes more than 10 s apart reload at once. A change within 10 s drops the
                // reloads queued on workHandler and reschedules the reload after the gap since
                // the previous change. For example, changes at 0 s and 3 s give a reload 3000 ms
                // after the second one.
                if (now - lastChangeTime > 10 * 1000) {
                    reloadVideosDelayed(0);
                } else {
                    workHandler.removeCallbacksAndMessages(reloadToken);
                    reloadVideosDelayed(now - lastChangeTime);
                }
                lastChangeTime = now;
            }
        };
        this.getContentResolver().registerContentObserver(LocalVideoModel.CONTENT_URI, true, mediaObserver);
    }

    /**
     * The runnable is posted with reloadToken as its token, so a later
     * removeCallbacksAndMessages(reloadToken) drops only queued reloads and leaves deletes and
     * filter steps queued. The time is uptimeMillis plus delay, so 0 means as soon as the thread
     * is free.
     */
    private void reloadVideosDelayed(long delay) {
        workHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                List<LocalVideoModel> videos = videoDao.getAll();
                if (videos != null) {
                    // Walks backwards so that remove(i) only shifts items already visited; with 3
                    // items, removing index 2 leaves indices 0 and 1 still to check.
                    for (int i = videos.size() - 1; i >= 0; i--) {
                        LocalVideoModel video = videos.get(i);
                        //过滤已删除的视频
                        File file = new File(video.mFilePath);
                        if (!file.exists()) {
                            videos.remove(i);
                            continue;
                        }
                        // 过滤视频时长小于50s视频
                        if (FormatUtils.isFilterShortVideo() && !TextUtils.isEmpty(video.mVideoDuration)) {
                            // The duration string is taken as milliseconds: "42000" is 42 s, below
                            // 50000, so that video is dropped when the short-video filter is on.
                            // An empty duration keeps the video.
                            int duration = Integer.valueOf(video.mVideoDuration);
                            if (duration < 50 * 1000) {
                                videos.remove(i);
                            }
                        }
                    }
                }
                // Clearing the whole main queue also drops any showVideos posts still pending from
                // an earlier reload, so an older result cannot overwrite a newer one.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showVideos(videos);
                        // The videos are about to be replaced, so any selection is cleared on the
                        // current videoList and deleteList, and the label and delete button are
                        // reset. showVideos swaps the list later, through its own posts.
                        if (isDeleteMode) {
                            for (LocalVideoModel videoModel : videoList) {
                                videoModel.isDeleteCheck = false;
                            }
                            isAllChecked = false;
                            allCheckText.setText(R.string.bottom_bar_all_check);
                            deleteList.clear();
                            updateDeleteButton();
                        }
                    }
                });
            }
        }, reloadToken, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Returns "1" when nothing set a page id since the last onPause; otherwise it returns the last
     * value the menu actions stored.
     */
    public static String getPageId() {
        if (pageId.equals("")) {
            pageId = "1";
        }
        return pageId;
    }

    @Override
    protected void onPause() {
        LocalVideoActivity.pageId = "";
        super.onPause();
    }

    /**
     * The scan listener is cleared before unbind, and the icon animation is stopped. The static
     * page fields of MainActivity are then set according to whether the page closed in delete
     * mode.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoLoader.setListener(null);
        videoLoader.unbind();
        showTypeAddImage.clearAnimation();
        if (workHandler != null) {
            // Pending reloads and deletes are dropped so they do not touch views after destroy,
            // and the work thread ends.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
        }
        if (mediaObserver != null) {
            this.getContentResolver().unregisterContentObserver(mediaObserver);
        }
        if (isDeleteMode) {
            MainActivity.currentPage = "1007";
            MainActivity.previousPage = "1005";
        } else {
            MainActivity.currentPage = "1006";
            MainActivity.previousPage = "1005";
        }


    }

    //读取intent的值
    public void readIntentState(Bundle savedInstance) {
        Intent intent = this.getIntent();
        groupId = intent.getStringExtra("groupId");
        videoList = intent.getParcelableArrayListExtra("list");
        Collections.sort(videoList, new TimeComparator());
        if (savedInstance != null) {
            deleteList = (ArrayList<LocalVideoModel>) savedInstance.getSerializable("delete_list");
            isDeleteMode = savedInstance.getBoolean("delete_status");
        } else {
            isDeleteMode = intent.getBooleanExtra("delete_button", false);
            deleteList = new ArrayList<>();
        }

        // An int extra wins. When the title was stored as a String, getIntExtra returns the -1
        // default and the String is read instead.
        folderNameRes = intent.getIntExtra("folder_name", -1);
        if (folderNameRes != -1) {
            this.getMDActionBar().setTitle(folderNameRes);
        } else {
            folderName = intent.getStringExtra("folder_name");
            this.getMDActionBar().setTitle(folderName);
        }
    }

    /**
     * When the page opens in delete mode, updateAllCheckState first sets the label from the
     * restored counts (0 of 4 shows "all check"), and enterDeleteMode then shows the bottom bar.
     */
    public void setupViews() {
        adapter = new FolderVideoAdapter(this);
        adapter.setVideos(videoList);
        videoRecycler.setAdapter(adapter);
        videoRecycler.setLayoutManager(new LinearLayoutManager(this));
        videoRecycler.addItemDecoration(new RecyclerItemDecoration(this, 1));
        showTypeImage.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        allCheckText.setOnClickListener(this);
        adapter.setListener(this);
        loadFrame.setOnClickListener(this);

        if (isDeleteMode) {
            updateAllCheckState();
            enterDeleteMode();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //设置toolbar
        MenuInflater inflater = getMenuInflater();
        // No menu is inflated for an empty list. showVideos calls invalidateOptionsMenu after each
        // load, so the menu appears once videos exist.
        if (!isListEmpty) {
            inflater.inflate(R.menu.menu_local_video_toolbar, menu);
        }
        return true;
    }

    /**
     * Normal mode shows the delete item and the sort frame and hides cancel; delete mode does the
     * reverse. Items are only made visible while the list is non-empty.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //这个里面设置toolBar里功能按钮的可见和不可见
        if (isNormalMode) {
            MenuItem deleteItem = menu.findItem(R.id.local_toolbar_delete);
            if (deleteItem != null && !isListEmpty) {
                deleteItem.setVisible(true);
            }
            MenuItem cancelItem = menu.findItem(R.id.local_toolbar_cancel);
            if (cancelItem != null) {
                cancelItem.setVisible(false);
            }

            if (showTypeFrame != null && !isListEmpty) {
                showTypeFrame.setVisibility(View.VISIBLE);
            }
        } else {
            MenuItem deleteItem = menu.findItem(R.id.local_toolbar_delete);
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
            MenuItem cancelItem = menu.findItem(R.id.local_toolbar_cancel);
            if (cancelItem != null && !isListEmpty) {
                cancelItem.setVisible(true);
            }
            if (showTypeFrame != null) {
                showTypeFrame.setVisibility(View.GONE);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every item, including unknown ones, returns true. The page id is reported before it is
     * changed, so each event carries the page the user was on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Set before finish so that a delete loop still running on the work thread stops
                // before its next file.
                cancelDelete = true;
                //返回编辑管理页和页面管理页
                if (isDeleteMode) {
                    PageEvent pageEvent = new PageEvent(getPageId(), "1007", "1", "2");
                    DataReporter.getReporter().report(pageEvent);
                } else {
                    PageEvent pageEvent = new PageEvent(getPageId(), "1006", "1", "2");
                    DataReporter.getReporter().report(pageEvent);
                }
                finish();
                break;
            case R.id.local_toolbar_delete:
                //进入视频选择模式并上报
                PageEvent pageEvent = new PageEvent(getPageId(), "1006", "2", "2");
                DataReporter.getReporter().report(pageEvent);
                pageId = "1006";
                // isDeleteMode is set here; enterDeleteMode itself leaves it unchanged. The
                // failure and cancel flags are reset so a new delete starts clean.
                isDeleteMode = true;
                updateAllCheckState();
                enterDeleteMode();
                hasDeleteFailure = false;
                cancelDelete = false;
                break;
            case R.id.local_toolbar_cancel:
                //退出视频选择模式
                pageEvent = new PageEvent(getPageId(), "1007", "2", "2");
                DataReporter.getReporter().report(pageEvent);
                pageId = "1007";
                // While a delete is running, cancel only raises cancelDelete. The delete's
                // UI-thread step then exits delete mode and shows what was removed.
                if (!isDeleting) {
                    //被选中的视频清除选择
                    for (int i = 0; i < videoList.size(); i++) {
                        LocalVideoModel model = videoList.get(i);
                        model.isDeleteCheck = false;
                    }
                    deleteList.clear();
                    exitDeleteMode();
                } else {
                    //取消正在进行的删除
                    cancelDelete = true;
                }
                break;
        }
        return true;
    }

    /**
     * Setting isNormalMode before invalidateOptionsMenu lets onPrepareOptionsMenu swap the delete
     * item for cancel and hide the sort frame.
     */
    public void enterDeleteMode() {
        isNormalMode = false;
        invalidateOptionsMenu();
        adapter.setSelectMode(true);
        updateDeleteButton();
        bottomLayout.setVisibility(View.VISIBLE);
        bottomHorizontalLine.setVisibility(View.VISIBLE);
        refreshAdapter();
    }

    /**
     * Selection flags and deleteList are left as they are; callers clear them first.
     */
    public void exitDeleteMode() {
        isNormalMode = true;
        invalidateOptionsMenu();
        adapter.setSelectMode(false);
        bottomLayout.setVisibility(View.GONE);
        bottomHorizontalLine.setVisibility(View.GONE);
        refreshAdapter();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // showTypeClicked stays true until a sort is chosen; onSortTypeSelected clears it, so
            // the dismiss listener reports an event only when the popup closes without a choice.
            case R.id.image_show_type:
                //选择展示类型
                showTypeClicked = true;
                PageEvent pageEvent = new PageEvent(getPageId(), "1006", "3", "2");
                DataReporter.getReporter().report(pageEvent);
                // The popup is built once and reused. The open animation and overlay run only if
                // showAt actually displayed it, and the dismiss listener is set again on every
                // click.
                if (showTypePopup == null) {
                    showTypePopup = new ShowTypePopup(LocalVideoActivity.this);
                    showTypePopup.setFolderMode(true);
                    showTypePopup.setAnimationStyle(R.style.menu_anim);
                    showTypePopup.setOnSortTypeListener(this);
                }
                showTypePopup.showAt(showTypeImage);
                if (showTypePopup.isShowing()) {
                    showTypeShowingView.setVisibility(View.VISIBLE);
                    animateShowTypeOpen();
                }
                showTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (showTypeClicked) {
                            PageEvent pageEvent = new PageEvent(getPageId(), "1006", "8", "2");
                            DataReporter.getReporter().report(pageEvent);
                        } else {
                            showTypeClicked = false;
                        }
                        showTypeShowingView.setVisibility(View.GONE);
                        showTypeAddImage.clearAnimation();
                        rotateShowTypeBack();
                        showTypeAddImage.setImageResource(R.drawable.show_type_center_add);
                    }
                });
                break;
            case R.id.text_local_all_check:
                // Checking all clears deleteList before copying videoList into it, so no video is
                // listed twice. With 5 videos the delete button then reads "(5)".
                if (!isAllChecked) {
                    for (LocalVideoModel videoModel : videoList) {
                        videoModel.isDeleteCheck = true;
                    }
                    isAllChecked = true;
                    allCheckText.setText(R.string.bottom_bar_cancel_all_check);
                    deleteList.clear();
                    deleteList.addAll(videoList);
                } else {
                    for (LocalVideoModel videoModel : videoList) {
                        videoModel.isDeleteCheck = false;
                    }
                    isAllChecked = false;
                    allCheckText.setText(R.string.bottom_bar_all_check);
                    deleteList.clear();
                }
                updateDeleteButton();
                adapter.notifyDataSetChanged();
                videoRecycler.invalidate();
                break;
            case R.id.text_local_delete:
                NLog.e(logTag, "text_local_delete");
                // The confirm dialog opens only with at least one video selected. It is built
                // once, and its confirm calls onDeleteConfirmed.
                if (deleteList.size() > 0) {
                    if (deleteDialog == null) {
                        deleteDialog = new DeleteConfirmDialog(this);
                        deleteDialog.setOnDeleteListener(this);
                    }
                    deleteDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * rotateShowTypeBack:播放收起动画. <br/>
     */
    public void rotateShowTypeBack() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_rotate_back);
        animation.setInterpolator(new LinearInterpolator());
        showTypeAddImage.startAnimation(animation);
    }

    /**
     * animateShowTypeOpen:播放展开动画，结束后按弹窗状态切换图标. <br/>
     */
    public void animateShowTypeOpen() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
        animation.setInterpolator(new LinearInterpolator());
        showTypeAddImage.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The popup may be dismissed while the animation runs, so the icon is chosen by
                // whether it is still showing when the animation ends.
                if (showTypePopup.isShowing()) {
                    showTypeAddImage.setImageResource(R.drawable.show_type_center_rotate);
                } else {
                    showTypeAddImage.setImageResource(R.drawable.show_type_center_add);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Called by the adapter for one row. Adding does not check for duplicates, and remove drops
     * the first element equal to item.
     */
    @Override
    public void onItemChecked(boolean isChecked, LocalVideoModel item) {
        item.isDeleteCheck = isChecked;
        if (isChecked) {
            deleteList.add(item);
        } else {
            deleteList.remove(item);
        }
        updateDeleteButton();
        updateAllCheckState();
    }

    /**
     * With 2 videos selected the label becomes the delete string followed by "(2)" in the select
     * color; with none it is the plain string in the no-select color.
     */
    public void updateDeleteButton() {
        if (deleteList.size() > 0) {
            deleteText.setText(ResourceUtils.getString(R.string.menu_local_delete) + "(" + deleteList.size() + ")");
            deleteText.setTextColor(ResourceUtils.getColor(R.color.main_actionbar_select));
        } else {
            deleteText.setText(ResourceUtils.getString(R.string.menu_local_delete));
            deleteText.setTextColor(ResourceUtils.getColor(R.color.local_video_delete_no_select));
        }
    }

    /**
     * Compares the counts: 2 of 5 shows "all check" and clears isAllChecked, while 5 of 5 shows
     * "cancel all". If deleteList is larger than videoList, neither branch runs and the label
     * stays as it was.
     */
    public void updateAllCheckState() {
        if (deleteList.size() < videoList.size()) {
            allCheckText.setText(R.string.bottom_bar_all_check);
            isAllChecked = false;
        } else if (deleteList.size() == videoList.size()) {
            allCheckText.setText(R.string.bottom_bar_cancel_all_check);
            isAllChecked = true;
        }
    }

    /**
     * The sort mode is stored on the adapter even when videoList is null, so later reloads in
     * showVideos sort with it. Kind 2 sorts by time and kind 3 by size; any other kind only stores
     * the mode.
     */
    @Override
    public void onSortTypeSelected(int sortKind) {
        showTypeClicked = false;
        adapter.setSortMode(sortKind);
        if (videoList == null) {
            return;
        }

        if (sortKind == 2) {
            // 按时间排序
            PageEvent pageEvent = new PageEvent(getPageId(), "1006", "5", "2");
            DataReporter.getReporter().report(pageEvent);
            Collections.sort(videoList, new TimeComparator());
            adapter.setVideos(videoList);
            refreshAdapter();
        } else if (sortKind == 3) {
            // 按大小排序
            PageEvent pageEvent = new PageEvent(getPageId(), "1006", "4", "2");
            DataReporter.getReporter().report(pageEvent);
            Collections.sort(videoList, new SizeComparator());
            adapter.setVideos(videoList);
            refreshAdapter();
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
        videoRecycler.invalidate();
    }

    /**
     * loadFrame has this activity as its click listener, and onClick has no case for it, so taps
     * on it do nothing while it covers the list.
     */
    @Override
    public void onDeleteConfirmed() {
        loadFrame.setVisibility(View.VISIBLE);
        // The loop walks this snapshot of the selection at confirm time, since a reload clears
        // deleteList on the main thread. Only the videos it reaches are published as "delete".
        final List<LocalVideoModel> selected = new ArrayList<>(deleteList);
        final List<LocalVideoModel> deleted = new ArrayList<>();
        isDeleting = true;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                videoLoader.clearScanned();
                for (LocalVideoModel localVideoModel : selected) {
                    // The check runs before each video, so videos handled before a cancel stay
                    // deleted and remain in deleted.
                    if (cancelDelete) {
                        break;
                    }
                    // The database row is removed and the video is added to deleted even when
                    // file.delete fails. That video still leaves the list, and the failure toast
                    // shows as well. With 3 selected and one failing delete, both toasts appear.
                    videoDao.deleteByPath(localVideoModel.mFilePath);
                    File file = new File(localVideoModel.mFilePath);
                    if (!file.delete()) {
                        hasDeleteFailure = true;
                    }
                    notifyMediaScanner(file);
                    deleted.add(localVideoModel);
                }
                NotificationCenter.defaultCenter().publish("delete", deleted);
                // Not through mainHandler: a reload clears mainHandler's queue and would drop this.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoList.removeAll(deleted);
                        deleteList.clear();
                        adapter.setVideos(videoList);
                        refreshAdapter();
                        exitDeleteMode();
                        if (!deleted.isEmpty()) {
                            ToastUtils.showShortToast(R.string.video_delete_success);
                        }
                        if (hasDeleteFailure) {
                            ToastUtils.showShortToast(R.string.video_delete_failed);
                        }
                        loadFrame.setVisibility(View.GONE);
                        isDeleting = false;
                        // isDeleteMode is cleared here, after exitDeleteMode, so the reload that
                        // follows does not try to reset a selection.
                        isDeleteMode = false;
                        cancelDelete = false;
                        // A fresh reload re-reads videoDao and drops files that no longer
                        // exist on disk.
                        reloadVideosDelayed(0);
                    }
                });
            }
        });
    }

    /**
     * Below API 19 it broadcasts a scan-file intent and a media-mounted intent for the file's Uri.
     * From API 19 on it asks MediaScannerConnection to scan the path, passing null MIME types, and
     * only logs the path when the scan completes.
     */
    public void notifyMediaScanner(File file) {
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_MEDIA_MOUNTED);
            intent2.setData(Uri.fromFile(file));
            sendBroadcast(intent2);
        } else {
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    NLog.d(logTag, "path is %s", path);
                }
            });
        }
    }

    /**
     * Scan results are not used here; the list on screen comes from the VideoDao reloads.
     */
    @Override
    public void onVideoFound(int what, LocalVideoModel video) {

    }

    @Override
    public void onScanFinished(int what, List<LocalVideoModel> videos) {
    }

    @Override
    public void onScanProgress(int what, List<LocalVideoModel> videos) {
    }

    /**
     * Runs on the main thread. For a non-empty input, filtering by groupId and sorting run on the
     * work thread; the filter step has no reloadToken, so a later media change does not drop it.
     * An empty filtered list shows noVideoFrame. A non-empty one is applied through a second
     * mainHandler post, which a newer reload's queue clear can still drop.
     */
    private void showVideos(final List<LocalVideoModel> videos) {
        if (videos != null && !videos.isEmpty()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    final List<LocalVideoModel> list = FolderGrouper.filterVideosByFolder(groupId, videos);
                    int kind = adapter.getSortMode();
                    if (list != null) {
                        // 按当前排序方式排序
                        if (kind == 2) {
                            Collections.sort(list, new TimeComparator());
                        } else if (kind == 3) {
                            Collections.sort(list, new SizeComparator());
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (list == null || list.isEmpty()) {
                                noVideoFrame.setVisibility(View.VISIBLE);
                                showTypeImage.setVisibility(View.GONE);
                                isListEmpty = true;
                                invalidateOptionsMenu();
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoList = list;
                                        adapter.setVideos(videoList);
                                        refreshAdapter();
                                        noVideoFrame.setVisibility(View.GONE);
                                        showTypeImage.setVisibility(View.VISIBLE);
                                        isListEmpty = false;
                                        invalidateOptionsMenu();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            // A null or empty input hides the sort icon and the menu, but leaves noVideoFrame as
            // it was.
            showTypeImage.setVisibility(View.GONE);
            isListEmpty = true;
            invalidateOptionsMenu();
        }
    }

}
