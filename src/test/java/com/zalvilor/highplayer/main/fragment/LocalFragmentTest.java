package com.zalvilor.highplayer.main.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.localvideo.LocalVideoActivity;
import com.zalvilor.highplayer.localvideo.TestVideos;
import com.zalvilor.highplayer.localvideo.scan.ScanService;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {
    /**
     * Started in setUp and destroyed in tearDown, so each test has its own scan service.
     */
    private ServiceController<ScanService> service;

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // the main screen's other tabs talk to the server
        server = TestApp.startServer(new StandInServer());
        TestVideos.mountStorage();
        service = TestVideos.startScanService();
    }

    @After
    public void tearDown() {
        service.destroy();
        TestApp.stopServer(server);
    }

    private static MainActivity openMain() {
        // not the first start: the local tab lists what the store holds at once
        new PrefsHelper("setting").putBoolean("firstScanAll", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Reads only the rows currently attached as children, that is, what is on screen, not the
        // adapter's full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void chooseShowType(MainActivity main, int option) {
        main.findViewById(R.id.image_show_type).performClick();
        // The show-type button opens a popup, and the option is tapped in the latest popup window
        // the application shows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(option).performClick();
    }

    @Test
    public void leavingTheTabAndRecreatingTheScreenEndTheTabsWorkThread() throws Exception {
        // Threads named "work" are counted before the screen exists, so threads left from earlier
        // tests do not change the expected total.
        long before = workThreads();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = screen.get().findViewById(R.id.main_pager);
        // Moving to page 2 and back to 0 leaves the local tab and returns to it. After recreate,
        // exactly one "work" thread more than before may remain.
        pager.setCurrentItem(2);
        TestApp.idle();
        pager.setCurrentItem(0);
        TestApp.idle();
        screen.recreate();
        TestVideos.waitUntil(() -> workThreads() == before + 1);
    }

    private static long workThreads() {
        // Counts live threads whose name is exactly "work".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("work")).count();
    }

    @Test
    public void localTabListsLongVideosByTimeOrSizeAndGroupsThemByFolder() throws Exception {
        // The third argument orders the size sort below (8192, 4096, 0), and the last argument
        // orders the time sort, newest first.
        TestVideos.storeMp4("Movies/big-old.mp4", 70_000, 8192, 1_500_000_000_000L);
        TestVideos.storeMp4("Movies/small-new.mp4", 60_000, 0, 1_600_000_000_000L);
        TestVideos.storeMp4("DCIM/Camera/party.mp4", 55_000, 4096, 1_550_000_000_000L);
        TestVideos.storeMp4("Movies/teaser.mp4", 30_000, 0, 1_700_000_000_000L);
        // With filterShortVideo on, the 30-second teaser is not listed, which leaves three rows.
        new PrefsHelper("setting").putBoolean("filterShortVideo", true);
        final MainActivity main = openMain();
        final RecyclerView list = main.findViewById(R.id.local_recycler_view);

        TestVideos.waitUntil(() -> list.getChildCount() == 3);
        // The newest video comes first: 1.6e12, then 1.55e12, then 1.5e12.
        assertEquals(Arrays.asList("small-new.mp4", "party.mp4", "big-old.mp4"), rowTexts(list, R.id.local_video_name));
        // the start's scans are over and the list refreshed after them
        TestVideos.awaitFullScans(2);
        TestVideos.settle();

        chooseShowType(main, R.id.linear_type_size);
        // The test waits for the first row to change before checking the whole order, since the
        // list reloads after the popup choice.
        TestVideos.waitUntil(() -> rowTexts(list, R.id.local_video_name).get(0).equals("big-old.mp4"));
        assertEquals(Arrays.asList("big-old.mp4", "party.mp4", "small-new.mp4"), rowTexts(list, R.id.local_video_name));

        chooseShowType(main, R.id.linear_type_folder);
        // The check on local_folder_name keeps the old video rows from passing the wait. Camera
        // comes from DCIM/Camera and Movies from Movies.
        TestVideos.waitUntil(() -> list.getChildCount() == 2 && list.getChildAt(0).findViewById(R.id.local_folder_name) != null);
        List<String> folders = rowTexts(list, R.id.local_folder_name);
        assertEquals(2, folders.size());
        // containsAll leaves the order of the two folders open.
        assertEquals(true, folders.containsAll(Arrays.asList("Camera", "Movies")));
    }

    @Test
    public void scanControlRunsAFullScanAndRefreshesTheList() throws Exception {
        final MainActivity main = openMain();
        final RecyclerView list = main.findViewById(R.id.local_recycler_view);
        // The start's two full scans are waited out first, so the scan started from the menu is
        // the single one counted next.
        TestVideos.awaitFullScans(2);
        TestVideos.settle();
        // The lecture is 600,000 ms long, so it is not filtered out as short.
        File lecture = TestVideos.writeMp4("Download/lecture.mp4", 600_000);
        // a video file whose length can't be read: the scan takes a second to give up on it
        Files.write(new File(lecture.getParentFile(), "broken.avi").toPath(), new byte[]{1, 2, 3});

        // The menu scan must show the loading view, finish one full scan and hide the view. After
        // that only lecture.mp4 is listed and broken.avi is not.
        main.getMDToolbar().getMenu().performIdentifierAction(R.id.main_scan, 0);
        TestVideos.waitUntil(() -> main.findViewById(R.id.local_loading).getVisibility() == View.VISIBLE);
        TestVideos.awaitFullScans(1);
        TestVideos.waitUntil(() -> main.findViewById(R.id.local_loading).getVisibility() == View.GONE);
        TestVideos.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("lecture.mp4", rowTexts(list, R.id.local_video_name).get(0));
    }

    @Test
    public void scanOfAStorageWithoutVideosSaysItIsFinished() throws Exception {
        final MainActivity main = openMain();
        TestVideos.awaitFullScans(2);
        TestVideos.settle();
        // With no videos stored, the menu scan must end with the scan_finish toast and the
        // no-video frame.
        main.getMDToolbar().getMenu().performIdentifierAction(R.id.main_scan, 0);
        TestVideos.awaitFullScans(1);
        TestVideos.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view whose text sits in toast_base_msg.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_base_msg);
        assertEquals(main.getString(R.string.scan_finish), toast.getText().toString());
        TestVideos.waitUntil(() -> main.findViewById(R.id.frame_no_video).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deletingFromTheLocalTabLeavesTheOtherVideosListed() throws Exception {
        // Both videos are 60 seconds or longer. keep is the older of the two, so drop sorts first.
        File keep = TestVideos.storeMp4("Movies/keep.mp4", 70_000, 0, 1_500_000_000_000L);
        File drop = TestVideos.storeMp4("Movies/drop.mp4", 60_000, 0, 1_600_000_000_000L);
        final MainActivity main = openMain();
        final RecyclerView list = main.findViewById(R.id.local_recycler_view);
        TestVideos.waitUntil(() -> list.getChildCount() == 2);
        TestVideos.awaitFullScans(2);
        TestVideos.settle();
        // a video stored meanwhile: the tab reloads at once and holds its next reload back a while,
        // so what it lists after the delete comes from the "delete" event
        TestVideos.storeMp4("Movies/extra.mp4", 80_000, 0, 1_400_000_000_000L);
        TestVideos.waitUntil(() -> list.getChildCount() == 3);

        // The delete option starts LocalVideoActivity. Its intent is taken from the shadow and the
        // activity is built here, because Robolectric does not start it by itself.
        chooseShowType(main, R.id.linear_type_delete);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final LocalVideoActivity screen = Robolectric.buildActivity(LocalVideoActivity.class, intent).setup().get();
        final RecyclerView selection = screen.findViewById(R.id.local_video_recycler_view);
        TestVideos.waitUntil(() -> selection.getChildCount() == 3);
        // drop.mp4 is the newest of the three (1.6e12 against 1.5e12 and 1.4e12), so it is the
        // first row.
        assertEquals("drop.mp4", rowTexts(selection, R.id.local_video_name).get(0));
        selection.getChildAt(0).performClick();
        screen.findViewById(R.id.text_local_delete).performClick();
        // The confirm button in the delete dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_positive).performClick();

        // Once the loading frame is gone, only drop's file may be missing, and the main list shows
        // keep then extra, newest first.
        TestVideos.waitUntil(() -> screen.findViewById(R.id.localvideo_load_frame).getVisibility() == View.GONE);
        assertFalse(drop.exists());
        assertEquals(true, keep.exists());
        assertEquals(Arrays.asList("keep.mp4", "extra.mp4"), rowTexts(list, R.id.local_video_name));
    }
}
