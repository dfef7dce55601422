/*
 * Shows the videos held in the local video store, either as a flat list or grouped by folder, and
 * keeps that view in step with the media store and with scans. Loading runs on a private "work"
 * HandlerThread: scheduleScan reads and filters the store, then the private refreshList sorts,
 * groups and publishes the result through mainHandler to the adapter and the placeholder views.
 * Reloads are triggered at start-up, by the content observer when media changes, by the public
 * refreshList, and by scan completion through ScanClient, which is bound only while the fragment
 * is attached. The show-type popup switches view and sort mode and persists the choice in
 * preferences. Most user actions send a PageEvent carrying the current sortCode.
 */
package com.zalvilor.highplayer.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.BaseFragment;
import com.zalvilor.highplayer.base.permission.PermissionAction;
import com.zalvilor.highplayer.base.permission.PermissionSnackBarAction;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.DisplayCutoutUtils;
import com.zalvilor.highplayer.base.utils.FolderGrouper;
import com.zalvilor.highplayer.base.utils.FormatUtils;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.SizeComparator;
import com.zalvilor.highplayer.base.utils.TimeComparator;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.localvideo.LocalVideoActivity;
import com.zalvilor.highplayer.localvideo.adapter.LocalVideoAdapter;
import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.highplayer.localvideo.bean.VideoRecord;
import com.zalvilor.highplayer.localvideo.scan.ScanClient;
import com.zalvilor.highplayer.localvideo.scan.ScanGroupManager;
import com.zalvilor.highplayer.localvideo.scan.ScanListener;
import com.zalvilor.highplayer.localvideo.scan.VideoDao;
import com.zalvilor.highplayer.localvideo.view.RecyclerItemDecoration;
import com.zalvilor.highplayer.localvideo.view.ShowTypePopup;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.player.PlayActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.framework.notification.TopicSubscriber;
import com.tcl.mig.commonframework.base.BaseApplication;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Local videos.
 */
public class LocalFragment extends BaseFragment implements View.OnClickListener,
        LocalVideoAdapter.OnVideoClickListener, ScanListener, ShowTypePopup.OnSortTypeListener {

    protected static final String TAG = LocalFragment.class.getSimpleName();

    /**
     * Page code shared by every instance and by the reports: "1001" after a size sort, "1003"
     * after a time sort, "1005" in folder mode. It stays empty until the first non-empty refresh
     * or the first selection in the popup.
     */
    public static String sortCode = "";
    /**
     * Written only when the user picks a type in the popup, never by a refresh.
     */
    public static String lastSortCode;


    /**
     * Returns null until showTypeMenu has run once.
     */
    public ShowTypePopup getShowTypePopup() {
        return showTypePopup;
    }

    @ViewInject(id = R.id.local_recycler_view)
    private RecyclerView recyclerView;
    private LocalVideoAdapter adapter;

    @ViewInject(id = R.id.image_show_type)
    private ImageView showTypeImage;
    @ViewInject(id = R.id.show_type_frame)
    private FrameLayout showTypeFrame;

    @ViewInject(id = R.id.image_show_type_add)
    private ImageView showTypeAddImage;

    /**
     * Bound to the HandlerThread created in onActivityCreated and quit in onDestroyView, so it is
     * only usable between those two calls.
     */
    private Handler workHandler;

    @ViewInject(id = R.id.frame_no_video)
    private FrameLayout noVideoFrame;

    @ViewInject(id = R.id.show_type_showing_view)
    private View showingView;

    @ViewInject(id = R.id.per_prompt_layout)
    private View permissionPromptLayout;
    @ViewInject(id = R.id.local_scan_progress)
    private ProgressBar scanProgress;

    @ViewInject(id = R.id.local_loading)
    private LinearLayout loadingLayout;

    private ShowTypePopup showTypePopup;

    private VideoDao videoLoader;

    /**
     * Posts UI updates from the work thread. scheduleScan clears every pending post on it, not
     * only earlier refreshes.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ContentObserver contentObserver;


    /**
     * Time of the last permission rejection; requestScanPermission ignores calls made within 500
     * ms of it.
     */
    private long lastPermissionTime = 0;

    private ScanClient scanController = new ScanClient();


    /**
     * Written to and read back from the saved state under "ShowwingTypePopup", and cleared when
     * the popup is dismissed.
     */
    private boolean popupShowing = false;

    /**
     * Created lazily at several points, with the store name "setting" or "localvideo". Whichever
     * creation runs first fixes the store that every later read and write through this field uses.
     */
    private PrefsHelper prefs = null;

    /**
     * True from a tap on the show-type icon until a type is chosen. The dismiss listener reads it
     * to tell a bare dismissal from a selection.
     */
    private boolean showTypeClicked = false;

    private DeleteSubscriber deleteSubscriber = new DeleteSubscriber();

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read back in onActivityCreated.
        outState.putBoolean("ShowwingTypePopup", popupShowing);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    /**
     * Shows or hides the loading layout.
     */
    public void setLoadingVisibility(boolean visibility) {

        if (visibility) {

            // VISIBLE and GONE are used rather than INVISIBLE, so the hidden layout takes no
            // space.
            loadingLayout.setVisibility(View.VISIBLE);

        } else {
            loadingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Videos the local store holds now; MainActivity asks after a full scan.
     */
    public int getVideoCount() {
        // Before onActivityCreated creates videoLoader this answers 0. It counts the raw store,
        // without the missing-file or short-video filtering that scheduleScan applies.
        return videoLoader == null ? 0 : videoLoader.getAll().size();
    }

    public void refreshList() {
        // Reloads from the store right away without the scan progress indicator, because
        // scheduleScan gets delay 0 and loading false.
        scheduleScan(0, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView(LayoutInflater inflate, Bundle savedInstanceState) {
        super.initView(inflate, savedInstanceState);
        setupViews();

    }

    private void setupViews() {
        setupPlaceholder();
        // The adapter is created here, so onResume, the delete subscriber and every refresh that
        // touches it depend on initView having run first.
        adapter = new LocalVideoAdapter(getActivity());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        showTypeImage.setOnClickListener(this);

        permissionPromptLayout.setOnClickListener(this);
    }

    private void setupPlaceholder() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a recreated fragment has saved state; a fresh one keeps popupShowing false.
        if (savedInstanceState!=null) {
            popupShowing = savedInstanceState.getBoolean("ShowwingTypePopup", false);
        }

        // Uses the application context, so the DAO does not hold on to the activity.
        videoLoader = new VideoDao(BaseApplication.getInstance());
        FragmentActivity context = getActivity();

        // The storage permission and its snackbar are registered on the host activity, where
        // requestScanPermission later reads them back through MainActivity.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            PermissionSnackBarAction permissionSnackBarAction = new PermissionSnackBarAction(context, null, Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionSnackBarAction.enabled = true;
            activity.setmPermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE);
            activity.setmPermissionSnackBarAction(permissionSnackBarAction);
        }

        // The handler thread must exist before scheduleScan or registerVideoObserver runs, because
        // both post to workHandler.
        HandlerThread thread = new HandlerThread("work");
        thread.start();
        workHandler = new Handler(thread.getLooper());

        if (prefs==null) {
            prefs = new PrefsHelper("setting");
        }

        // On the very first launch nothing is loaded from the store here. scanVideos clears the
        // flag and shows the scan progress instead; on later launches the stored list is shown at
        // once while a new scan runs.
        boolean first = prefs.getBoolean("firstScanAll", true);
        if (!first) {
            scheduleScan(0, false);
        }

        // Mode 3 makes scanVideos skip the folders already known to ScanGroupManager.
        requestScanPermission(3);

        registerVideoObserver(context);
    }


    /**
     * The observer runs its callbacks on the work thread and debounces bursts of media changes
     * into a single reload.
     */
    private void registerVideoObserver(final Context context) {
        contentObserver = new ContentObserver(workHandler) {

            // Starts at 0, so the first change is always more than 10 s after it and reloads at
            // once.
            long lastChangeTime = 0;

            @Override
            public void onChange(boolean selfChange) {
                long currentTime = Calendar.getInstance().getTimeInMillis();

                // Example: a change at t=0 reloads immediately. A second change at t=3000 is
                // within 10 s, so all pending work is cleared and a reload is scheduled 3000 ms
                // later. Each further quick change pushes the reload back again.
                if (currentTime - lastChangeTime > 10 * 1000) {
                    scheduleScan(0, false);

                } else {
                    // This clears everything queued on the work thread, including refreshList jobs
                    // that have not run yet, not only earlier scheduled scans.
                    workHandler.removeCallbacksAndMessages(null);
                    scheduleScan(currentTime - lastChangeTime, false);

                }

                lastChangeTime = currentTime;

            }
        };

        // Passing true means changes to any URI under CONTENT_URI also call onChange.
        context.getContentResolver().registerContentObserver(
                LocalVideoModel.CONTENT_URI, true, contentObserver
        );


    }

    /**
     * Runs on the work thread after delay ms. The loading flag is passed through to refreshList,
     * where it chooses between the scan progress and the empty placeholder when no videos remain.
     */
    private void scheduleScan(long delay, final boolean loading) {
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                List<LocalVideoModel> out = videoLoader.getAll();

                // An empty first read is retried once after a 300 ms pause, giving a scan that is
                // still writing time to fill the store. The second read is the only one used.
                if (out == null || out.isEmpty()) {
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                    }
                }

                final List<LocalVideoModel> videos = videoLoader.getAll();

                if (videos != null) {
                    // Walks backwards so that removing index i does not shift the entries still to
                    // be visited.
                    for (int i = videos.size() - 1; i >= 0; i--) {
                        try {
                            LocalVideoModel video = videos.get(i);
                            File videoFile = new File(video.mFilePath);
                            // Entries whose file no longer exists on disk are dropped from this
                            // copy of the list only.
                            if (!videoFile.exists()) {
                                videos.remove(i);


                            } else {
                                    if(FormatUtils.isFilterShortVideo()){
                                        // With the short-video filter on, entries whose duration
                                        // is below 50*1000 are dropped. An empty duration keeps
                                        // the entry, and a non-numeric one throws into the catch
                                        // below, which also keeps it.
                                        if(!TextUtils.isEmpty(video.mVideoDuration)&&Integer.valueOf(video.mVideoDuration)<50*1000) {
                                            videos.remove(i);
                                       }
                                }
                            }
                        }catch (Exception e){

                        }
                    }
                }



                // Drops any refresh still waiting on the main thread, so only the newest loaded
                // list is applied.
                mainHandler.removeCallbacksAndMessages(null);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList(4, loading, videos);

                    }
                });
            }
        }, delay);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        scanController.setListener(this);
        // Binding here and unbinding in onDetach keeps scan callbacks limited to the time the
        // fragment is attached. The delete subscription follows the same span.
        scanController.bind();
        subscribeDeleteEvent();
    }



    @Override
    public void onDetach() {
        super.onDetach();
        scanController.setListener(null);
        scanController.unbind();
        unsubscribeDeleteEvent();
        // Null when the fragment detaches before onActivityCreated has registered the observer.
        if (contentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The work thread ends with the view; onActivityCreated starts one for the next view.
        workHandler.getLooper().quit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a rotation still running on the icon when the fragment is destroyed.
        showTypeAddImage.clearAnimation();
    }

    public void requestScanPermission(final int mode) {
        // If Calendar.getInstance() throws, the request is abandoned after logging.
        try {
            Calendar.getInstance();
        }catch (Exception ex) {
            NLog.printStackTrace(ex);
            return;
        }

        long currentTime = System.currentTimeMillis();

        // Example: a rejection at t=1000 makes a call at t=1400 return at once, while a call at
        // t=1600 goes through. Before any rejection lastPermissionTime is 0, so nothing is
        // throttled.
        if (currentTime - lastPermissionTime <= 500) {
            return ;
        }
        FragmentActivity context = getActivity();

        // Only a MainActivity host supplies the snackbar action, so with any other host nothing
        // happens.
        if (context instanceof MainActivity) {
            PermissionSnackBarAction permissionSnackBarAction = ((MainActivity) context).getmPermissionSnackBarAction();
            new PermissionAction(context, permissionSnackBarAction) {

                @Override
                public void perform() {
                    NLog.e(TAG, "doAction");
                    // A grant starts the scan with the mode given to this call, then hides the
                    // permission prompt on the main thread.
                    scanVideos(mode);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            permissionPromptLayout.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                protected void onRejected(){
                    NLog.e(TAG, "doActionDenied");
                    // Records the rejection time used by the 500 ms throttle above.
                    lastPermissionTime = Calendar.getInstance().getTimeInMillis();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A rejection empties both the list and the folder data and shows the
                            // prompt, which calls this method again when tapped.
                            adapter.setVideos(null);
                            adapter.setFolders(null);
                            adapter.notifyDataSetChanged();
                            permissionPromptLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }.proceed();

        }


    }

    public void scanVideos(int mode) {

        // Without the storage permission no scan starts; the request flow is entered again, and
        // its grant path calls back into this method.
        if(DisplayCutoutUtils.needsRuntimePermission() &&ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            requestScanPermission(mode);
        }else{

            ArrayList<String> excludePaths = null;

            // For mode 3, the directories of the groups ScanGroupManager already has become
            // excludePaths. With no groups, excludePaths stays null.
            if (mode == 3) {
                ArrayList<VideoRecord> videoGroups = ScanGroupManager.getInstance().getGroups();
                if (videoGroups != null && videoGroups.size() != 0) {
                    excludePaths = new ArrayList<>();
                    for (VideoRecord bean : videoGroups) {
                        excludePaths.add(bean.dir);

                    }


                }
            }
            if (prefs==null) {
                prefs = new PrefsHelper("setting");
            }

            // The first scan ever clears the flag and shows progress in place of the empty
            // placeholder. Every later scan hides the progress and relies on the list already
            // shown.
            boolean first = prefs.getBoolean("firstScanAll", true);
            if (first) {
                prefs.putBoolean("firstScanAll", false);

                noVideoFrame.setVisibility(View.GONE);
                scanProgress.setVisibility(View.VISIBLE);

            } else {
                scanProgress.setVisibility(View.GONE);
            }
            // Results come back through the ScanListener methods below.
            scanController.startScan(mode, excludePaths, false);
        }

    }

    @Override
    public void onVideoFound(int mode, LocalVideoModel video) {

    }

    @Override
    public void onScanProgress(int mode, List<LocalVideoModel> videos) {

    }

    @Override
    public void onScanFinished(int mode, List<LocalVideoModel> videos) {
        // Only mode 4 is handled here. The host is told that the scan ended, and a non-empty
        // result does not refresh the list from this method.
        if (mode == 4) {
            FragmentActivity context = getActivity();
            if (context instanceof MainActivity) {

                ((MainActivity) context).onFragmentEvent(mode);
            }

            // An empty result refreshes with loading false, which replaces the scan progress with
            // the no-video placeholder.
            if (videos==null || videos.isEmpty()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList(4, false, null);
                    }
                });
            }

        }
    }

    /**
     * After the query is completed, determine whether the placeholder and sorting should be displayed, and then refresh the UI
     *
     * @param loading whether the scan progress is shown instead of the empty placeholder
     */
    private void refreshList(int mode, final boolean loading, final List<LocalVideoModel> videos) {
        // Grouping and sorting run on the work thread, and only view changes are posted to the
        // main thread. The videos list is sorted in place and then handed to the adapter.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // group by folder
                final Map folderVideos = FolderGrouper.groupByFolder(videos);

                // Only builds the "localvideo" store when no earlier call created prefs.
                if (prefs==null) {
                    prefs = new PrefsHelper("localvideo");
                }
                // Mode 0 is the flat list and any other value is folder mode. For the flat list,
                // sort 1 sorts by size and sort 0 by time.
                final int viewMode = prefs.getInt("showType", 0);

                final int sortMode = prefs.getInt("sort", 0);

                // An empty or null list is not sorted and leaves sortCode as it was.
                if (videos!=null && !videos.isEmpty()) {


                    // Example: showType 0 with sort 1 sorts by size and sets "1001". showType 1
                    // leaves the order alone and sets "1005".
                    if (viewMode == 0) {
                        // sort
                        if (sortMode == 1) {
                            Collections.sort(videos, new SizeComparator());
                            sortCode = "1001";
                        } else if (sortMode == 0) {
                            Collections.sort(videos, new TimeComparator());
                            sortCode = "1003";
                        }
                    } else {
                        sortCode = "1005";
                    }
                }

                // initTab is always read from the "localvideo" store, whatever store the prefs
                // field points to. Only when it is 0 is sortCode published as the host's previous
                // page.
                PrefsHelper prefsHelper = new PrefsHelper("localvideo");
                int initTab = prefsHelper.getInt("initTab", 0);
                if (initTab == 0) {
                    MainActivity.previousPage = sortCode;
                }



                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        // With no videos, loading picks what fills the screen: the scan progress
                        // when true, the no-video frame when false. The list and the show-type
                        // button are hidden either way.
                        if (videos == null || videos.size() == 0) {
                            //no video
                            if (!loading) {
                                noVideoFrame.setVisibility(View.VISIBLE);
                                scanProgress.setVisibility(View.GONE);
                            } else {
                                noVideoFrame.setVisibility(View.GONE);
                                scanProgress.setVisibility(View.VISIBLE);
                            }

                            recyclerView.setVisibility(View.GONE);
                            showTypeFrame.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            noVideoFrame.setVisibility(View.GONE);
                            showTypeFrame.setVisibility(View.VISIBLE);
                            scanProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }

                        // The adapter receives the modes, the list and the folder map even when
                        // the list is empty or null, so any stale rows are cleared.
                        adapter.setViewMode(viewMode);
                        adapter.setSortMode(sortMode);
                        adapter.setVideos(videos);
                        adapter.setFolders(folderVideos);

                        adapter.notifyDataSetChanged();


                    }
                });


            }
        });




    }

    private void showTypeMenu() {
        // A new popup is built when none exists or the current one is already showing, so the
        // checks below then act on a popup that is not yet showing.
        if(showTypePopup==null||showTypePopup.isShowing()) {
            showTypePopup = new ShowTypePopup(getContext());
            showTypePopup.setAnimationStyle(R.style.menu_anim);
            showTypePopup.setOnSortTypeListener(this);
        }
        // The popup is preset from the adapter's current modes: in list mode the active sort is
        // marked, and in folder mode the folder option is.
        int viewMode = adapter.getViewMode();
        if (viewMode == 0) {
            int sort = adapter.getSortMode();
            if (sort == 0) {
                showTypePopup.setSortOrder("sort_time");
            } else if (sort == 1) {
                showTypePopup.setSortOrder("sort_size");
            }
            showTypePopup.setFolderMode(false);
        } else {
            showTypePopup.setFolderMode(true);
        }

        // Views are initialised only right before the popup is shown.
        if (!showTypePopup.isShowing()) {
            showTypePopup.initViews();

            showTypePopup.showAt(showTypeImage);
        }

        // Only once the popup is actually on screen does the dim overlay appear and the icon
        // rotate.
        if (showTypePopup.isShowing()) {
            showingView.setVisibility(View.VISIBLE);
            rotateAddIcon();
        }

        // datareport
        PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "3", "2");
        // The event uses the sortCode in force when the menu opens.
        DataReporter.getReporter().report(event);

        // The listener is set again on each opening, and a new popup gets its own.
        showTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
                showingView.setVisibility(View.GONE);
                showTypeAddImage.clearAnimation();
                rotateAddIconBack();
                showTypeAddImage.setImageResource(R.drawable.show_type_center_add);


                // datareport: dismissed without choosing a type
                if (showTypeClicked) {
                    // showTypeClicked is cleared by onSortTypeSelected, so it is still true here
                    // only when the popup closed with no type chosen.
                    PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "8", "2");
                    DataReporter.getReporter().report(event);
                } else  {
                    showTypeClicked = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The show-type icon marks the flag before opening the menu. The permission prompt retries
        // with mode 3, the same mode used at start-up.
        switch (v.getId()) {
            case R.id.image_show_type:
                showTypeClicked = true;
                showTypeMenu();
                break;
            case R.id.per_prompt_layout:
                requestScanPermission(3);
                break;
        }
    }

    /**
     * Plays the reverse rotation when the popup closes.
     */
    public void rotateAddIconBack() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.image_rotate_back);
        operatingAnim.setInterpolator(new LinearInterpolator());

        showTypeAddImage.startAnimation(operatingAnim);

    }

    public void rotateAddIcon() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.image_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());

        showTypeAddImage.startAnimation(operatingAnim);
        
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is picked when the animation ends, not when it starts. If the popup was
                // closed during the rotation, the plain add icon is restored.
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
     * Switch display mode and refresh UI
     */
    @Override
    public void onSortTypeSelected(int type) {
        // Clearing the flag first makes the dismiss listener skip its no-choice report.
        showTypeClicked = false;
        // Type 1 switches to folder mode, 2 to a time-sorted list, 3 to a size-sorted list, and 4
        // opens the list of all videos for deletion.
        if (type == 1) {
            NLog.e(TAG, "type_folder");

            if (prefs==null) {
                prefs = new PrefsHelper("localvideo");
            }
            prefs.putInt("showType", 1);
            adapter.setViewMode(1);
            adapter.notifyDataSetChanged();

            // datareport
            PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "6", "2");
            // The event carries the sortCode from before the switch, and only afterwards is
            // sortCode updated to the new page code.
            DataReporter.getReporter().report(event);
            sortCode = "1005";
            MainActivity.shiftPage("1005");
            lastSortCode = "1005";
        } else if (type == 2) {
            NLog.e(TAG, "type_time");
            if (prefs==null) {
                prefs = new PrefsHelper("localvideo");
            }
            prefs.putInt("sort", 0);
            prefs.putInt("showType", 0);

            // The adapter's own list is sorted in place and set back, so no reload from the store
            // is needed.
            List<LocalVideoModel> videos = adapter.getVideos();
            Collections.sort(videos, new TimeComparator());


            adapter.setViewMode(0);
            adapter.setVideos(videos);
            adapter.setSortMode(0);
            adapter.notifyDataSetChanged();

            // datareport
            PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "5", "2");
            DataReporter.getReporter().report(event);

            // Like the other branches, the new code is stored in sortCode, reported to the host
            // with shiftPage, and kept as lastSortCode.
            sortCode = "1003";
            MainActivity.shiftPage("1003");
            lastSortCode = "1003";
        } else if (type == 3) {
            NLog.e(TAG, "type_size");
            if (prefs==null) {
                prefs = new PrefsHelper("localvideo");
            }
            prefs.putInt("sort", 1);
            prefs.putInt("showType", 0);

            List<LocalVideoModel> videos = adapter.getVideos();
            Collections.sort(videos, new SizeComparator());

            adapter.setViewMode(0);
            adapter.setSortMode(1);
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();

            // datareport
            PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "4", "2");
            DataReporter.getReporter().report(event);

            sortCode = "1001";
            MainActivity.shiftPage("1001");
            lastSortCode = "1001";
        } else if (type == 4) {

            NLog.e(TAG, "type_delete");
            // Deletion opens only in list mode; in folder mode only the event is reported.
            if(adapter.getViewMode()==0) {
                LocalVideoActivity.startWithFolderId(mContext, null, (ArrayList<LocalVideoModel>) adapter.getVideos(), R.string.all, true);
            }


            // datareport
            PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "7", "2");
            DataReporter.getReporter().report(event);
        }
    }

    @Override
    public void onVideoClick(View view, LocalVideoModel video) {

        // The player's entry page is set before launch, from the page MainActivity recorded.
        PlayActivity.mEntry = MainActivity.getPreviousPage();

        PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "9", "2", video.mVideoName);
        DataReporter.getReporter().report(event);

        // The title is the file name without its extension, and the file path is passed as the
        // video path.
        new PlayActivity.Builder().setTitle(FormatUtils.stripExtension(video.mVideoName))
                .setVideoPath(video.mFilePath)
                .setType(1).launch((Activity) mContext);

    }

    @Override
    public void onFolderClickByResId(View view, String folderName, int folderIndex, ArrayList<LocalVideoModel> videos) {
        // pageId is assigned right after the start call, from the host's previous page.
        LocalVideoActivity.startWithFolderId(mContext, folderName, videos, folderIndex,false);
        LocalVideoActivity.pageId = MainActivity.getPreviousPage();
        // datareport
        PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "14", "2");
        DataReporter.getReporter().report(event);
    }

    @Override
    public void onFolderClickByName(View view, String folderName, String folderTitle, ArrayList<LocalVideoModel> videos) {
        LocalVideoActivity.startWithFolderName(mContext, folderName, videos, folderTitle,false);
        LocalVideoActivity.pageId = MainActivity.getPreviousPage();
        // datareport
        PageEvent event = new PageEvent(MainActivity.getCurrentPage(), sortCode, "14", "2");
        DataReporter.getReporter().report(event);
    }


    private void subscribeDeleteEvent() {
        NotificationCenter.defaultCenter().subscriber("delete", deleteSubscriber);
    }

    private void unsubscribeDeleteEvent() {
        NotificationCenter.defaultCenter().unsubscribe("delete", deleteSubscriber);
    }

    /**
     * Active from onAttach to onDetach on the "delete" topic.
     */
    private class DeleteSubscriber implements TopicSubscriber {

        @Override
        public void onEvent(String s, Object o) {
            // Only ArrayList payloads are accepted: the deleted videos, taken out of the adapter.
            if (o instanceof ArrayList) {

                // The cast is unchecked: the payload's elements are assumed to be LocalVideoModel.
                ArrayList<LocalVideoModel> videos = (ArrayList<LocalVideoModel>)o;
                adapter.removeVideos(videos);
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every visible row on each resume; the data itself is not reloaded here.
        adapter.notifyDataSetChanged();
    }
}
