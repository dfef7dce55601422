package com.zalvilor.highplayer.player;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.highplayer.base.database.HighVideoDbHelper;
import com.zalvilor.highplayer.base.database.VideoHistoryDao;
import com.zalvilor.highplayer.localvideo.TestVideos;
import com.zalvilor.highplayer.localvideo.scan.ScanService;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoHistoryActivityTest {
    /**
     * Scan service started for each test; kept so tearDown can destroy it.
     */
    private ServiceController<ScanService> service;
    private File trip;
    private File concert;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // the history database outlives each test (its helper is a process-wide singleton)
        VideoHistoryDao.clearAll();
        TestVideos.mountStorage();
        service = TestVideos.startScanService();
        // Read as milliseconds, the second argument matches the durations recorded below: 90_000
        // is 00:01:30 and 300_000 is 00:05:00.
        trip = TestVideos.writeMp4("Movies/trip.mp4", 90_000);
        concert = TestVideos.writeMp4("Movies/concert.mp4", 300_000);
        // Concert gets the later update time (2000 against 1000), so it is the newest row; trip
        // stopped at 20 s and concert at 2 min 5 s.
        record(trip, "00:00:20", "00:01:30", 1_000L);
        record(concert, "00:02:05", "00:05:00", 2_000L);
    }

    /**
     * Inserts one history row as a local play; the update time is the key that the screen and
     * storedNames sort by.
     */
    private static void record(File video, String watched, String duration, long time) {
        VideoHistoryModel model = new VideoHistoryModel();
        model.setVideoPath(video.getAbsolutePath());
        model.setName(video.getName());
        model.setWatchTime(watched);
        model.setDuration(duration);
        model.setUpdateTime(time);
        model.playType = PlayActivity.LOCAL;
        VideoHistoryDao.insert(model);
    }

    /**
     * Reads names straight from the table, newest update first, so deletions can be checked
     * without going through the screen's list.
     */
    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (VideoHistoryModel model : VideoHistoryDao.queryBySql("select * from tb_video_history order by update_time desc")) {
            names.add(model.getName());
        }
        return names;
    }

    /**
     * Reads the text of a view inside the list's row-th child view; getChildAt returns null for a
     * row that is not laid out, so this then throws.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Opens the history screen with the main screen's toolbar item. */
    private static VideoHistoryActivity openHistory() throws Exception {
        StandInServer server = TestApp.startServer(new StandInServer());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The menu action only records a started intent, so the history screen is built by
            // hand from that captured intent.
            main.getMDToolbar().getMenu().performIdentifierAction(R.id.toolbar_record, 0);
            Intent history = shadowOf(main).getNextStartedActivity();
            final VideoHistoryActivity screen = Robolectric.buildActivity(VideoHistoryActivity.class, history).setup().get();
            final RecyclerView list = screen.findViewById(R.id.local_recycler_view);
            // Rows arrive after setup returns, so the helper waits until the list has at least one
            // child.
            TestVideos.waitUntil(() -> list.getChildCount() > 0);
            return screen;
        } finally {
            TestApp.stopServer(server);
        }
    }

    @Test
    public void listsPlaysNewestFirstAndReplaysFromWhereTheyStopped() throws Exception {
        VideoHistoryActivity screen = openHistory();
        RecyclerView list = screen.findViewById(R.id.local_recycler_view);
        // Two seeded plays, newest first: concert (update time 2000) above trip (1000).
        assertEquals(2, list.getChildCount());
        assertEquals("concert.mp4", rowText(list, 0, R.id.video_history_name));
        assertTrue(rowText(list, 0, R.id.video_history_time).contains("00:02:05"));
        assertEquals("trip.mp4", rowText(list, 1, R.id.video_history_name));

        list.getChildAt(0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        // Playback resumes at the stored 00:02:05 (125 s); one second of main-looper time moves
        // the clock to 00:02:06 (126 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:02:06", ((TextView) player.findViewById(R.id.app_video_currentTime)).getText().toString());
    }

    @Test
    public void loadAllReadsTheTableOnTheDatabaseThread() throws Exception {
        ThreadPoolExecutor db = (ThreadPoolExecutor) HighVideoDbHelper.getExecutor();
        List<VideoHistoryModel> loaded = new ArrayList<>();
        VideoHistoryModel.loadAll(loaded::addAll);
        // Polls until the executor has no running task and an empty queue, so the read has
        // finished off the main thread.
        while (db.getActiveCount() > 0 || !db.getQueue().isEmpty()) {
            Thread.sleep(10);
        }
        // Clearing before idling means the two rows can only come from the read already done on
        // the executor; the idle lets a result posted to the main thread reach the list.
        VideoHistoryDao.clearAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loaded.size());
    }

    @Test
    public void afterEditModeATapOnARowsPicturePlaysIt() throws Exception {
        VideoHistoryActivity screen = openHistory();
        RecyclerView list = screen.findViewById(R.id.local_recycler_view);
        // Edit mode is entered and cancelled first, to check that the picture still plays
        // afterwards.
        shadowOf(screen).clickMenuItem(R.id.toolbar_delete);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.toolbar_cancel);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        View picture = row.findViewById(R.id.video_history_left_frame);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant, one pixel inside the picture frame's left and top,
        // dispatched to the row so its own touch handling decides what was hit.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picture.getLeft() + 1, picture.getTop() + 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picture.getLeft() + 1, picture.getTop() + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void editModeDeletesSelectedRowsIncludingOnesAddedMeanwhileThenClearsAll() throws Exception {
        VideoHistoryActivity screen = openHistory();
        final RecyclerView list = screen.findViewById(R.id.local_recycler_view);

        // a video played from elsewhere while the screen is open comes in at the top
        File news = TestVideos.writeMp4("Download/news.mp4", 30_000);
        // The player is built from the captured intent and run through pause, stop and destroy;
        // after that sequence the list is expected to show the new play as a third row on top.
        new PlayActivity.Builder().setTitle("news.mp4").setVideoPath(news.getAbsolutePath())
                .setType(PlayActivity.LOCAL).launch(screen);
        ActivityController<PlayActivity> player = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        player.pause().stop().destroy();
        TestVideos.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("news.mp4", rowText(list, 0, R.id.video_history_name));

        shadowOf(screen).clickMenuItem(R.id.toolbar_delete);
        shadowOf(Looper.getMainLooper()).idle();
        // Ticking row 0 selects news.mp4 only, so delete leaves the two seeded rows in their
        // order.
        list.getChildAt(0).findViewById(R.id.upload_cbox).performClick();
        screen.findViewById(R.id.delete).performClick();
        TestVideos.waitUntil(() -> storedNames().size() == 2);
        assertEquals(Arrays.asList("concert.mp4", "trip.mp4"), storedNames());

        // The delete label carries the selected count; waiting for "(2)" makes sure select all has
        // applied before deleting.
        screen.findViewById(R.id.select_all).performClick();
        TestVideos.waitUntil(() -> ((TextView) screen.findViewById(R.id.delete)).getText().toString().endsWith("(2)"));
        screen.findViewById(R.id.delete).performClick();
        TestVideos.waitUntil(() -> storedNames().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_no_history).getVisibility());
    }
}
