// Stand-in for the download library org.aisen.download: the download manager. It downloads over HTTP
// into the file each request names, at most a(int) downloads at a time and, under the Wi-Fi-only
// policy b(1), on Wi-Fi only. It keeps its records in a SQLite table of the app, so they outlive the
// process, and resumes a stopped download where its file ends (HTTP Range). When the system property
// "highplayer.server" names a server, the requests go there (scheme, host and port replaced).
package org.aisen.download;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.aisen.download.core.status.DownloadStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static DownloadManager instance;

    private final Context context;
    private final Store store;
    private final DownloadController controller = new DownloadController();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Keyed by the file's path, in the order the downloads were asked for. */
    private final Map<String, Record> records = new LinkedHashMap<>();
    private int maxRunning = 3;
    private boolean wifiOnly;

    public static synchronized DownloadManager getInstance() {
        Context app = currentApplication();
        if (instance == null || instance.context != app) {
            instance = new DownloadManager(app);
        }
        return instance;
    }

    /** The manager is asked for without a Context: it serves the process's application. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private DownloadManager(Context context) {
        this.context = context;
        store = new Store(context);
        for (Record record : store.load()) {
            if (record.status == DownloadStatus.RUNNING) {
                // The process ended while it ran: it runs again when its turn comes.
                record.status = DownloadStatus.PENDING;
            }
            records.put(record.path, record);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                schedule();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        schedule();
    }

    /** Queues a download. Asked again for a file it keeps, it goes on with that download. */
    public synchronized void a(f request) {
        String path = request.fileUri.getPath();
        Record record = records.get(path);
        if (record == null) {
            record = new Record(path, request.uri.toString(), request.title, request.thumbnailUrl,
                    request.duration, request.category);
            records.put(path, record);
        } else if (record.status == DownloadStatus.RUNNING
                || DownloadStatus.isSuccess(record.status) && new File(path).exists()) {
            return;
        } else {
            record.url = request.uri.toString();
        }
        record.status = DownloadStatus.PENDING;
        changed(record);
        schedule();
    }

    /** The most downloads that run at a time. */
    public synchronized void a(int maxRunning) {
        this.maxRunning = maxRunning;
        schedule();
    }

    /** The network policy: 0 any network, 1 Wi-Fi only. */
    public synchronized void b(int policy) {
        wifiOnly = policy == 1;
        schedule();
    }

    /** Sends every download kept, finished ones included, to the observers as one list. */
    public synchronized void b() {
        List<DownloadMsg> msgs = new ArrayList<>();
        for (Record record : records.values()) {
            msgs.add(record.snapshot());
        }
        controller.publish(null, msgs);
    }

    public DownloadController c() {
        return controller;
    }

    public synchronized void pause(String key) {
        Record record = records.get(key);
        if (record != null && DownloadStatus.isActive(record.status)) {
            stop(record);
            record.status = DownloadStatus.PAUSED_BY_APP;
            record.downloadedBytes = new File(record.path).length();
            changed(record);
            schedule();
        }
    }

    /** Goes on with a paused or failed download, from where its file ends. */
    public synchronized void resume(String key) {
        Record record = records.get(key);
        if (record != null && !DownloadStatus.isActive(record.status) && !DownloadStatus.isSuccess(record.status)) {
            if (record.status == DownloadStatus.CANNOT_RESUME) {
                new File(record.path).delete();
                record.downloadedBytes = 0;
            }
            record.status = DownloadStatus.PENDING;
            changed(record);
            schedule();
        }
    }

    /** Stops the download and forgets it; its file is deleted. */
    public synchronized void remove(String key) {
        Record record = records.remove(key);
        if (record != null) {
            stop(record);
            store.delete(key);
            new File(record.path).delete();
            schedule();
        }
    }

    /**
     * Gives the running slots to the active downloads, those already running first, then in the
     * order they were asked for, as far as the network and the policy allow.
     */
    private synchronized void schedule() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        boolean allowed = connected && (!wifiOnly || network.getType() == ConnectivityManager.TYPE_WIFI);
        int running = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (Record record : records.values()) {
                if (!DownloadStatus.isActive(record.status) || (record.status == DownloadStatus.RUNNING) != (pass == 0)) {
                    continue;
                }
                int status;
                if (!connected) {
                    status = DownloadStatus.WAITING_FOR_NETWORK;
                } else if (!allowed) {
                    status = DownloadStatus.QUEUED_FOR_WIFI;
                } else {
                    status = running < maxRunning ? DownloadStatus.RUNNING : DownloadStatus.PENDING;
                }
                if (status == DownloadStatus.RUNNING) {
                    running++;
                }
                if (status != record.status) {
                    stop(record);
                    record.status = status;
                    if (status == DownloadStatus.RUNNING) {
                        record.task = new Task(record);
                        executor.execute(record.task);
                    }
                    changed(record);
                }
            }
        }
    }

    private void stop(Record record) {
        if (record.task != null) {
            record.task.cancelled = true;
            record.task = null;
        }
        record.speed = 0;
    }

    private void changed(Record record) {
        store.save(record);
        controller.publish(record.snapshot(), null);
    }

    private synchronized void progress(Task task, long done, long total, long speed) {
        Record record = task.record;
        if (record.task == task) {
            record.downloadedBytes = done;
            record.totalBytes = total;
            record.speed = speed;
            changed(record);
        }
    }

    private synchronized void finish(Task task, int status) {
        Record record = task.record;
        if (record.task == task) {
            record.task = null;
            record.speed = 0;
            record.status = status;
            if (status == DownloadStatus.HTTP_DATA_ERROR && !isConnected()) {
                // The network went away: it goes on when a network comes back.
                record.status = DownloadStatus.WAITING_FOR_NETWORK;
            }
            changed(record);
            schedule();
        }
    }

    private boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static URL serverUrl(String url) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("highplayer.server");
        if (server == null || server.isEmpty()) {
            return target;
        }
        URL base = new URL(server);
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile());
    }

    private class Task implements Runnable {

        final Record record;
        volatile boolean cancelled;

        Task(Record record) {
            this.record = record;
        }

        @Override
        public void run() {
            // One writer per file: a resumed download waits for the stopped one to let go.
            synchronized (record.fileLock) {
                int status;
                try {
                    status = download();
                } catch (IOException e) {
                    status = DownloadStatus.HTTP_DATA_ERROR;
                }
                finish(this, status);
            }
        }

        private int download() throws IOException {
            File file = new File(record.path);
            long done = file.length();
            HttpURLConnection connection = (HttpURLConnection) serverUrl(record.url).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code == 416) {
                    return done == record.totalBytes ? DownloadStatus.SUCCESS : DownloadStatus.CANNOT_RESUME;
                }
                if (code / 100 != 2) {
                    return code;
                }
                if (code != 206) {
                    // The server sends the whole file again.
                    done = 0;
                }
                String length = connection.getHeaderField("Content-Length");
                long total = length == null ? -1 : done + Long.parseLong(length);
                progress(this, done, total, 0);
                OutputStream out;
                try {
                    out = new FileOutputStream(file, done > 0);
                } catch (FileNotFoundException e) {
                    return DownloadStatus.FILE_ERROR;
                }
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[8192];
                    long tickTime = System.nanoTime();
                    long tickBytes = done;
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        long now = System.nanoTime();
                        if (now - tickTime >= 500000000L) {
                            progress(this, done, total, (done - tickBytes) * 1000000000L / (now - tickTime));
                            tickTime = now;
                            tickBytes = done;
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                progress(this, done, total, 0);
                return total < 0 || done == total ? DownloadStatus.SUCCESS : DownloadStatus.HTTP_DATA_ERROR;
            } finally {
                connection.disconnect();
            }
        }
    }

    private static class Record {
        final String path;
        String url;
        final String title;
        final String thumbnailUrl;
        final long duration;
        final int category;
        int status;
        long downloadedBytes;
        long totalBytes = -1;
        long speed;
        Task task;
        final Object fileLock = new Object();

        Record(String path, String url, String title, String thumbnailUrl, long duration, int category) {
            this.path = path;
            this.url = url;
            this.title = title;
            this.thumbnailUrl = thumbnailUrl;
            this.duration = duration;
            this.category = category;
        }

        DownloadMsg snapshot() {
            return new DownloadMsg(path, title, duration, thumbnailUrl, status, downloadedBytes, totalBytes, speed,
                    path, category);
        }
    }

    private static class Store extends SQLiteOpenHelper {

        private static final String TABLE = "downloads";

        Store(Context context) {
            super(context, "aisen_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, url TEXT, title TEXT, thumbnail TEXT,"
                    + " duration INTEGER, category INTEGER, status INTEGER, downloaded INTEGER, total INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only one.
        }

        List<Record> load() {
            List<Record> list = new ArrayList<>();
            Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    Record record = new Record(cursor.getString(cursor.getColumnIndex("path")),
                            cursor.getString(cursor.getColumnIndex("url")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("thumbnail")),
                            cursor.getLong(cursor.getColumnIndex("duration")),
                            cursor.getInt(cursor.getColumnIndex("category")));
                    record.status = cursor.getInt(cursor.getColumnIndex("status"));
                    record.downloadedBytes = cursor.getLong(cursor.getColumnIndex("downloaded"));
                    record.totalBytes = cursor.getLong(cursor.getColumnIndex("total"));
                    list.add(record);
                }
            } finally {
                cursor.close();
            }
            return list;
        }

        void save(Record record) {
            ContentValues values = new ContentValues();
            values.put("url", record.url);
            values.put("title", record.title);
            values.put("thumbnail", record.thumbnailUrl);
            values.put("duration", record.duration);
            values.put("category", record.category);
            values.put("status", record.status);
            values.put("downloaded", record.downloadedBytes);
            values.put("total", record.totalBytes);
            SQLiteDatabase db = getWritableDatabase();
            if (db.update(TABLE, values, "path=?", new String[]{record.path}) == 0) {
                values.put("path", record.path);
                db.insert(TABLE, null, values);
            }
        }

        void delete(String path) {
            getWritableDatabase().delete(TABLE, "path=?", new String[]{path});
        }
    }
}
