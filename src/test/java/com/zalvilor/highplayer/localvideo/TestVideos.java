package com.zalvilor.highplayer.localvideo;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.highplayer.localvideo.scan.ScanClient;
import com.zalvilor.highplayer.localvideo.scan.ScanListener;
import com.zalvilor.highplayer.localvideo.scan.ScanService;
import com.zalvilor.highplayer.localvideo.scan.VideoDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts video files on the device storage: MP4 files holding only an ftyp box and a movie header
 * (moov/mvhd) that gives their duration.
 */
public final class TestVideos {

    private TestVideos() {
    }

    /** Mounts the primary storage and grants the storage permissions the scan checks. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static final Semaphore fullScans = new Semaphore(0);

    /**
     * Starts the scan service as the splash does, lets the screens' ScanClient bind to it, and
     * counts its finished full scans for awaitFullScans.
     */
    public static ServiceController<ScanService> startScanService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ScanService> service = Robolectric.buildService(ScanService.class).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class),
                service.get().onBind(new Intent(app, ScanService.class)));
        fullScans.drainPermits();
        ScanClient watcher = new ScanClient();
        watcher.setListener(new ScanListener() {
            @Override
            public void onVideoFound(int type, LocalVideoModel video) {
            }

            @Override
            public void onScanProgress(int type, List<LocalVideoModel> videos) {
            }

            @Override
            public void onScanFinished(int type, List<LocalVideoModel> videos) {
                if (type == 4) {
                    fullScans.release();
                }
            }
        });
        watcher.bind();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Waits for that many more full scans of the service to end (the first starts 2 s after it). */
    public static void awaitFullScans(int count) throws InterruptedException {
        if (!fullScans.tryAcquire(count, 15, TimeUnit.SECONDS)) {
            throw new AssertionError("full scan not finished in time");
        }
    }

    /** Writes an MP4 file of that size and date and stores it as the scan does. */
    public static File storeMp4(String path, long durationMs, long size, long modified) throws IOException {
        File file = writeMp4(path, durationMs);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(Math.max(size, out.length()));
        }
        file.setLastModified(modified);
        new VideoDao(RuntimeEnvironment.getApplication()).insertVideo(file.getAbsolutePath(),
                file.lastModified(), file.getName(), String.valueOf(durationMs), file.length());
        return file;
    }

    /** Runs the main looper until the condition holds, while worker threads go on (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets the main looper and the worker threads finish what they are at (half a second). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Writes an MP4 file of the given duration at a path under the storage root. */
    public static File writeMp4(String path, long durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        ByteBuffer box = ByteBuffer.allocate(24 + 8 + 108);
        box.putInt(24).put("ftypisom".getBytes()).putInt(512).put("isommp41".getBytes());
        box.putInt(8 + 108).put("moov".getBytes());
        box.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) durationMs)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            box.putInt(m);
        }
        box.put(new byte[24]).putInt(2);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box.array());
        }
        return file;
    }
}
