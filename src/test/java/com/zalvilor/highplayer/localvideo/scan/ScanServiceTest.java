/*
 * Tests local video scanning over MP4 files that TestVideos writes under the mounted storage. It
 * covers ScanService's full scans and rescans, ScanClient path and group scans and clearing,
 * ScanManager's handling of a repeated path scan, and LocalVideoScanner over two storage roots.
 * Full scans are awaited through the counter set up by TestVideos.startScanService, which counts
 * finishes of type 4. Path and group scans report as type 3.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.zalvilor.highplayer.localvideo.TestVideos;
import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.highplayer.settings.splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final VideoDao dao = new VideoDao(app);
    private ServiceController<ScanService> service;

    @After
    public void tearDown() {
        // Some tests never start the service.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void fullScanStoresLongVideosAndDropsRemovedFiles() throws Exception {
        TestVideos.mountStorage();
        // Of the 60 s file, the 3 s file and the text file, only the first ends up stored, as the
        // assert after the first scan shows.
        File trip = TestVideos.writeMp4("Movies/trip.mp4", 60_000);
        TestVideos.writeMp4("Movies/short.mp4", 3_000);
        new File(trip.getParentFile(), "notes.txt").createNewFile();
        // The splash screen is built while a StandInServer runs, only to check that it starts
        // ScanService, and the server is stopped right after.
        StandInServer server = TestApp.startServer(new StandInServer());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(ScanService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        } finally {
            TestApp.stopServer(server);
        }
        // startScanService then starts and binds the service itself.
        service = TestVideos.startScanService();

        // the service's first full scan runs 2 s after it starts
        TestVideos.awaitFullScans(1);
        assertEquals(Collections.singletonList(trip.getAbsolutePath()), storedPaths());

        // The file is removed from storage but is still stored, so the type 4 scan started with
        // true must drop it.
        trip.delete();
        ScanClient client = new ScanClient();
        client.startScan(4, null, true);
        // Running the main looper delivers the client's connection, through which the scan request
        // goes.
        shadowOf(Looper.getMainLooper()).idle();
        TestVideos.awaitFullScans(1);
        assertEquals(Collections.emptyList(), storedPaths());
        client.unbind();
    }

    @Test
    public void groupScanFindsVideosUnderTheGroupFolderOfEachRoot() throws Exception {
        TestVideos.mountStorage();
        File camera = TestVideos.writeMp4("DCIM/Camera/birthday.mp4", 20_000);
        service = TestVideos.startScanService();
        final BlockingQueue<List<LocalVideoModel>> found = new LinkedBlockingQueue<>();
        ScanClient client = new ScanClient();
        client.setListener(new ScanListener() {
            @Override
            public void onVideoFound(int type, LocalVideoModel video) {
            }

            @Override
            public void onScanProgress(int type, List<LocalVideoModel> videos) {
                // Only non-empty type 3 progress lists are kept, so the first one polled holds the
                // Camera video.
                if (type == 3 && !videos.isEmpty()) {
                    found.add(videos);
                }
            }

            @Override
            public void onScanFinished(int type, List<LocalVideoModel> videos) {
            }
        });
        // This is a relative group folder, which the service resolves under each storage root.
        ArrayList<String> groupDirs = new ArrayList<>(Collections.singletonList("DCIM/Camera"));
        client.startScan(3, groupDirs, false);
        shadowOf(Looper.getMainLooper()).idle();

        List<LocalVideoModel> videos = found.poll(10, TimeUnit.SECONDS);
        assertEquals(camera.getAbsolutePath(), videos.get(0).mFilePath);
        // The duration string is the mvhd duration in ms, since TestVideos writes a timescale of
        // 1000.
        assertEquals("20000", videos.get(0).mVideoDuration);
        client.unbind();
    }

    @Test
    public void clearingBeforeTheServiceIsConnectedEmptiesItsList() throws Exception {
        TestVideos.mountStorage();
        TestVideos.writeMp4("Movies/trip.mp4", 60_000);
        service = TestVideos.startScanService();
        TestVideos.awaitFullScans(1);
        // A fresh client asks to clear before its connection exists, and idling the main looper
        // delivers the request.
        new ScanClient().clearScanned();
        shadowOf(Looper.getMainLooper()).idle();

        // a path scan first sends the service's list as it is
        final BlockingQueue<List<LocalVideoModel>> sent = new LinkedBlockingQueue<>();
        ScanClient client = new ScanClient();
        client.setListener(new ScanListener() {
            @Override
            public void onVideoFound(int type, LocalVideoModel video) {
            }

            @Override
            public void onScanProgress(int type, List<LocalVideoModel> videos) {
                if (type == 3) {
                    sent.add(videos);
                }
            }

            @Override
            public void onScanFinished(int type, List<LocalVideoModel> videos) {
            }
        });
        client.startScan(3, new ArrayList<>(Collections.singletonList("DCIM")), false);
        shadowOf(Looper.getMainLooper()).idle();
        // The full scan had stored trip.mp4, so an empty first list shows the clear reached the
        // service.
        assertEquals(Collections.emptyList(), sent.poll(10, TimeUnit.SECONDS));
        client.unbind();
    }

    @Test
    public void aPathScanAskedForAgainWhileItRunsRunsOnce() throws Exception {
        TestVideos.mountStorage();
        File trip = TestVideos.writeMp4("Movies/trip.mp4", 60_000);
        final CountDownLatch found = new CountDownLatch(1);
        final List<Integer> finished = Collections.synchronizedList(new ArrayList<Integer>());
        // ScanManager is used directly, without the service.
        ScanManager scans = new ScanManager();
        scans.setListener(new ScanListener() {
            @Override
            public void onVideoFound(int type, LocalVideoModel video) {
                // Blocking in onVideoFound keeps the first scan running while the second request
                // for the same folder arrives.
                try {
                    found.await();
                } catch (InterruptedException e) {
                }
            }

            @Override
            public void onScanProgress(int type, List<LocalVideoModel> videos) {
            }

            @Override
            public void onScanFinished(int type, List<LocalVideoModel> videos) {
                finished.add(type);
            }
        });
        List<String> dirs = Collections.singletonList(trip.getParent());
        scans.scanPaths(true, dirs);
        scans.scanPaths(true, dirs);
        // Releases the first scan once both requests are in.
        found.countDown();
        TestVideos.waitUntil(() -> finished.size() >= 1);
        // The extra half second leaves room for a second finish, had another scan been started.
        TestVideos.settle();
        // There is one finish, of type 3: the repeated request made while the scan ran did not
        // start another.
        assertEquals(Collections.singletonList(3), finished);
    }

    @Test
    public void folderScanOverTwoStorageRootsListsEachVideoOnce() throws Exception {
        TestVideos.mountStorage();
        // The app's external files directory becomes a second mounted storage root.
        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        File trip = TestVideos.writeMp4("Movies/trip.mp4", 60_000);
        LocalVideoScanner scanner = new LocalVideoScanner();
        scanner.setScanAllDirs(true);
        scanner.setScanPaths(Collections.singletonList(trip.getParent()));
        // With both roots scanned, the video is still counted once.
        assertEquals(1, scanner.getVideosByType(3).size());
    }

    /**
     * Reads the paths VideoDao holds, in its order.
     */
    private List<String> storedPaths() {
        List<String> paths = new ArrayList<>();
        for (LocalVideoModel video : dao.getAll()) {
            paths.add(video.mFilePath);
        }
        return paths;
    }
}
