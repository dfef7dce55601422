/*
 * Runs local video scans in a bound service and streams the results to every registered client
 * Messenger. ServiceHandler takes client codes on its own thread: 1 and 2 add and remove reply
 * Messengers, and 5 clears the cache. Codes 3 and 4 send the cached list as a snapshot and then
 * start a path scan or a full scan through ScanManager. Scan callbacks merge each found video into
 * scannedVideos by file path and broadcast the whole list. A finished full scan replaces the
 * cache, while a finished path scan starts a full scan. MediaScanWatcher runs from onCreate to
 * onDestroy with ScanManager as its listener.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.FormatUtils;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.analytics.bean.VideoScanEvent;
import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频扫描service
 */
public class ScanService extends Service implements ScanListener {
    public static final String TAG = ScanService.class.getSimpleName();

    /**
     * Reply Messengers of the registered ScanClients; broadcast drops any entry whose send fails.
     */
    ArrayList<Messenger> clients = new ArrayList<>();
    Messenger messenger;
    /**
     * 扫描到的视频
     */
    private List<LocalVideoModel> scannedVideos = new ArrayList<>();
    private ScanManager scanManager;

    private MediaScanWatcher scanController;

    /**
     * Read from "firstScanLocalVideo" for each newly seen video and attached to its scan event.
     */
    private boolean firstScan;

    private PrefsHelper preferences;

    public ScanService() {
        scanManager = new ScanManager();
        scanController = new MediaScanWatcher();
    }

    @Override
    public void onCreate() {
        scanManager.setListener(this);
        scanController.setListener(scanManager);
        HandlerThread thread = new HandlerThread("scan");
        thread.start();
        // Client messages are handled on the "scan" thread, while onVideoFound runs on scanner
        // threads, so scannedVideos and clients are only touched under the service's lock.
        messenger = new Messenger(new ServiceHandler(thread.getLooper()));
        scanController.start();
        if(preferences == null){
            preferences = new PrefsHelper("localvideo");
        }
    }

    @Override
    public void onDestroy() {
        // Scanners started after this report nowhere, but a scanner already running keeps the
        // listener it took when its thread began.
        scanManager.setListener(null);
        scanController.stop();
        scanController.setListener(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Wraps the list as "result" and the flag as "scanning" in an Intent, the shape that
     * ScanClient.ResultHandler unpacks.
     */
    private void sendResult(int what, boolean isScanning, ArrayList<LocalVideoModel> list) {
        Message msg = Message.obtain(null, what);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("result", list);
        intent.putExtra("scanning", isScanning);
        msg.obj = intent;
        broadcast(msg);
    }

    private synchronized void broadcast(Message msg) {
        // Walks backwards so that removing a dead client at index does not skip the client after
        // it. Each client gets its own copy: a Message can be queued only once.
        for (int index = clients.size() - 1; index >= 0; index--) {
            try {
                clients.get(index).send(Message.obtain(msg));
            } catch (RemoteException e) {
                if (index >= 0 && index < clients.size()) {
                    clients.remove(index);
                }
            }
        }
    }

    /**
     * Copies the cache under the lock and sends it with scanning=true, so a new request sees what
     * is already known before its own scan reports.
     */
    public void sendSnapshot(int what) {
        synchronized (this) {
            sendResult(what, true, new ArrayList<>(scannedVideos));
        }
    }

    @Override
    public void onVideoFound(int type, LocalVideoModel video) {
        synchronized (this) {
            // An empty cache takes the video without a VideoScanEvent. Otherwise every entry with
            // the same path is updated in place, and only an unseen path is appended and reported.
            // For example, with a cache of [/a.mp4], a second /a.mp4 updates that entry, while
            // /b.mp4 is appended and reported.
            if (scannedVideos.isEmpty()) {
                scannedVideos.add(video);
            } else {
                boolean replaced = false;
                for (LocalVideoModel m : scannedVideos) {
                    if (m.mFilePath.equals(video.mFilePath)) {
                        m.mFilePath = video.mFilePath;
                        m.mDownloadTime = video.mDownloadTime;
                        m.mVideoName = video.mVideoName;
                        m.mVideoDuration = video.mVideoDuration;
                        m.mSize = video.mSize;
                        replaced = true;
                    }
                }
                if (!replaced) {
                    scannedVideos.add(video);
                    firstScan = preferences.getBoolean("firstScanLocalVideo", true);
                    VideoScanEvent videoScanEvent = new VideoScanEvent(video.mVideoName, video.mVideoDuration, FormatUtils.formatSizeMb(video.mSize), video.mFilePath, firstScan);
                    DataReporter.getReporter().report(videoScanEvent, true);
                }
            }
            // Each found video triggers a broadcast of the full list, not just the new item.
            sendResult(type, true, new ArrayList<>(scannedVideos));
        }

    }

    @Override
    public void onScanFinished(int type, List<LocalVideoModel> videos) {
        // Only a full scan's list is broadcast as finished and becomes the cache; a type 3 finish
        // is followed by a full scan instead.
        if (type == 4) {
            sendResult(type, false, new ArrayList<>(videos));
            synchronized (this) {
                scannedVideos.clear();
                scannedVideos.addAll(videos);
            }
        }
        if (type == 3) {
            scanManager.scanAll();
        }
        // Set for both scan types, so scan events that follow carry firstScan false.
        preferences.putBoolean("firstScanLocalVideo",false);
    }

    @Override
    public void onScanProgress(int type, List<LocalVideoModel> videos) {

    }


    class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    synchronized (ScanService.this) {
                        clients.add(msg.replyTo);
                    }
                    break;
                case 2:
                    synchronized (ScanService.this) {
                        clients.remove(msg.replyTo);
                    }
                    break;
                // fullPath defaults to false when the extra is missing, and the snapshot goes out
                // before the scan starts.
                case 3: {
                    Intent data = (Intent) msg.obj;
                    ArrayList<String> paths = data.getStringArrayListExtra("specified");
                    boolean fullPath = data.getBooleanExtra("fullPath", false);
                    sendSnapshot(msg.what);
                    scanManager.scanPaths(fullPath, paths);
                }
                break;
                case 4: {
                    sendSnapshot(msg.what);
                    scanManager.scanAll();
                }
                break;
                case 5: {
                    synchronized (ScanService.this) {
                        scannedVideos.clear();
                    }
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
