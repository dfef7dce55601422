/*
 * Drives the folder screen of LocalVideoActivity under Robolectric over two videos that setUp
 * writes to Movies and stores in VideoDao. big-old.mp4 is older and padded to 4096 bytes.
 * small-new.mp4 is newer and only as long as its 140-byte header (24 + 8 + 108). The scan service
 * runs for each test and is destroyed after it. The delete tests start from selectNewer, then
 * block the screen's work thread with holdWork so that a confirmed delete queues behind it. They
 * act while the delete waits and release the thread in awaitDeleteEnd.
 */
package com.zalvilor.highplayer.localvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.highplayer.localvideo.scan.ScanService;
import com.zalvilor.highplayer.localvideo.scan.VideoDao;
import com.zalvilor.highplayer.localvideo.view.SiteRecyclerItemDecoration;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ScanService> service;
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        TestVideos.mountStorage();
        service = TestVideos.startScanService();
        // storeMp4 never shrinks a file, so size 0 for the newer file leaves its written 140 bytes
        // as they are.
        older = TestVideos.storeMp4("Movies/big-old.mp4", 70_000, 4096, 1_500_000_000_000L);
        newer = TestVideos.storeMp4("Movies/small-new.mp4", 60_000, 0, 1_600_000_000_000L);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Opens the folder screen of the stored videos as a folder row of the local tab does. */
    public static LocalVideoActivity openFolder(String folder, boolean delete) {
        // startWithFolderName launches the screen through an intent, so a plain host activity
        // issues it and the captured intent then builds the real screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Every stored video is handed over, not just those in the folder.
        ArrayList<LocalVideoModel> videos = new ArrayList<>(new VideoDao(host).getAll());
        LocalVideoActivity.startWithFolderName(host, folder, videos, new File(folder).getName(), delete);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LocalVideoActivity.class, intent).setup().get();
    }

    /**
     * Reads the name label of each row the list has laid out, top to bottom.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.local_video_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void folderScreenSortsByTimeAndBySize() throws Exception {
        final LocalVideoActivity screen = openFolder(newer.getParent(), false);
        final RecyclerView list = screen.findViewById(R.id.local_video_recycler_view);
        TestVideos.waitUntil(() -> list.getChildCount() == 2);
        // The default order is newest first: small-new (1.6e12 ms) before big-old (1.5e12 ms).
        assertEquals(Arrays.asList("small-new.mp4", "big-old.mp4"), names(list));
        // the screen's folder scan and the service's first full scan are over
        TestVideos.awaitFullScans(2);
        // Half a second for the main looper and the workers, so scan results are already applied
        // when the sort clicks below run.
        TestVideos.settle();

        screen.findViewById(R.id.image_show_type).performClick();
        // The sort menu opens as a popup window, found as the application's latest one.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.linear_type_size).performClick();
        // A condition that is true at once just runs the main looper one pass, letting the re-sort
        // reach the rows.
        TestVideos.waitUntil(() -> true);
        // Size order puts 4096 bytes ahead of 140.
        assertEquals(Arrays.asList("big-old.mp4", "small-new.mp4"), names(list));

        screen.findViewById(R.id.image_show_type).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.linear_type_time).performClick();
        TestVideos.waitUntil(() -> true);
        assertEquals(Arrays.asList("small-new.mp4", "big-old.mp4"), names(list));
    }

    @Test
    public void folderWithoutVideosShowsTheEmptyView() throws Exception {
        // DCIM, next to Movies under the storage root, holds no stored video.
        final LocalVideoActivity screen = openFolder(new File(newer.getParentFile().getParentFile(), "DCIM").getPath(), false);
        TestVideos.waitUntil(() -> screen.findViewById(R.id.frame_no_video).getVisibility() == View.VISIBLE);
        // With no videos the sort button is hidden as well.
        assertEquals(View.GONE, screen.findViewById(R.id.image_show_type).getVisibility());
    }

    @Test
    public void deleteModeDeletesTheSelectedVideosAfterConfirming() throws Exception {
        final LocalVideoActivity screen = selectNewer();
        final RecyclerView list = screen.findViewById(R.id.local_video_recycler_view);
        TextView delete = screen.findViewById(R.id.text_local_delete);
        // The label counts the selected videos.
        assertEquals("Delete(1)", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_positive).performClick();

        // The delete is done once the list is down to one row; after that the file, its VideoDao
        // row and its list row are all gone.
        TestVideos.waitUntil(() -> list.getChildCount() == 1);
        assertFalse(newer.exists());
        assertEquals(Arrays.asList(older.getAbsolutePath()), paths(new VideoDao(app).getAll()));
        assertEquals(Arrays.asList("big-old.mp4"), names(list));
    }

    @Test
    public void siteDividersDrawOverTheRows() throws Exception {
        final RecyclerView list = openFolder(newer.getParent(), false).findViewById(R.id.local_video_recycler_view);
        TestVideos.waitUntil(() -> list.getChildCount() == 2);
        // onDraw gets a 100×100 bitmap canvas and a null state, and the test only needs it to
        // return without throwing.
        new SiteRecyclerItemDecoration().onDraw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), list, null);
    }

    /**
     * Opens the folder screen in select mode with small-new.mp4 selected, once the screen's folder
     * scan and the service's first full scan are over.
     */
    private LocalVideoActivity selectNewer() throws Exception {
        // The screen opens without the delete flag, and select mode comes from the toolbar delete
        // item below.
        LocalVideoActivity screen = openFolder(newer.getParent(), false);
        final RecyclerView list = screen.findViewById(R.id.local_video_recycler_view);
        TestVideos.waitUntil(() -> list.getChildCount() == 2);
        TestVideos.awaitFullScans(2);
        TestVideos.settle();
        shadowOf(screen).clickMenuItem(R.id.local_toolbar_delete);
        // Rows are in time order, so the first row is small-new.mp4.
        list.getChildAt(0).performClick();
        return screen;
    }

    private static Handler workHandler(LocalVideoActivity screen) throws Exception {
        // The screen's work Handler is a private field, read by reflection.
        Field field = LocalVideoActivity.class.getDeclaredField("workHandler");
        field.setAccessible(true);
        return (Handler) field.get(screen);
    }

    /** Keeps the screen's work thread busy until the latch is counted down. */
    private static CountDownLatch holdWork(LocalVideoActivity screen) throws Exception {
        final CountDownLatch hold = new CountDownLatch(1);
        // The posted task blocks the work thread until the latch opens; an interrupt also ends it.
        workHandler(screen).post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        return hold;
    }

    /** Confirms the delete of the selected videos. */
    private static void confirmDelete(LocalVideoActivity screen) {
        screen.findViewById(R.id.text_local_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_positive).performClick();
    }

    private static void awaitDeleteEnd(final LocalVideoActivity screen, CountDownLatch work) throws Exception {
        // Opening the latch lets the queued delete run, and the hidden loading frame marks its
        // end.
        work.countDown();
        TestVideos.waitUntil(() -> screen.findViewById(R.id.localvideo_load_frame).getVisibility() == View.GONE);
    }

    @Test
    public void deleteCancelledBeforeItsFirstFileKeepsTheVideos() throws Exception {
        LocalVideoActivity screen = selectNewer();
        CountDownLatch work = holdWork(screen);
        confirmDelete(screen);
        // Cancel comes while the delete still waits behind the held task, so no file is touched
        // and no toast appears.
        shadowOf(screen).clickMenuItem(R.id.local_toolbar_cancel);
        awaitDeleteEnd(screen, work);
        assertTrue(newer.exists());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void deleteConfirmedBeforeAReloadIsShownGoesAhead() throws Exception {
        LocalVideoActivity screen = selectNewer();
        // A media change makes the screen reload, and the 500 ms sleep gives that reload time to
        // start before the work thread is held.
        app.getContentResolver().notifyChange(LocalVideoModel.CONTENT_URI, null);
        Thread.sleep(500);
        CountDownLatch work = holdWork(screen);
        confirmDelete(screen);
        // the reload's list reaches the screen before the delete starts
        shadowOf(Looper.getMainLooper()).idle();
        awaitDeleteEnd(screen, work);
        // The list swapped in by the reload still lets the confirmed delete remove the file.
        assertFalse(newer.exists());
    }

    @Test
    public void mediaChangesWhileADeleteWaitsKeepIt() throws Exception {
        LocalVideoActivity screen = selectNewer();
        CountDownLatch work = holdWork(screen);
        // Two changes arrive while the delete waits on the held work thread.
        app.getContentResolver().notifyChange(LocalVideoModel.CONTENT_URI, null);
        app.getContentResolver().notifyChange(LocalVideoModel.CONTENT_URI, null);
        confirmDelete(screen);
        awaitDeleteEnd(screen, work);
        assertFalse(newer.exists());
    }

    @Test
    public void closingTheFolderScreenEndsItsWorkThread() throws Exception {
        LocalVideoActivity screen = openFolder(newer.getParent(), false);
        Thread work = workHandler(screen).getLooper().getThread();
        // Destroying the screen must let its work thread end within the 5 s join.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        work.join(5000);
        assertFalse(work.isAlive());
    }

    /**
     * Collects file paths, here to compare VideoDao's contents after a delete.
     */
    static List<String> paths(List<LocalVideoModel> videos) {
        List<String> paths = new ArrayList<>();
        for (LocalVideoModel video : videos) {
            paths.add(video.mFilePath);
        }
        return paths;
    }
}
