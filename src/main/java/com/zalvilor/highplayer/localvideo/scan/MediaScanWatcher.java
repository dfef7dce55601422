/*
 * Triggers full rescans through a ScanManager on start, when the system media scanner finishes,
 * when media is removed and when the MediaStore external video table changes. Each trigger clears
 * the scheduled flag and replaces the timer with a new one, whose task calls scanAll after 2000 ms
 * and then every 1500000 ms (25 minutes). stop unregisters both listeners and cancels the timer.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

import com.tcl.mig.commonframework.base.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;

public class MediaScanWatcher {
    private Context context = null;
    private ScanManager listener = null;
    private BroadcastReceiver mediaReceiver = null;
    private MediaStoreObserver mediaObserver = null;

    private Timer timer = null;
    /**
     * Volatile because receiver callbacks, observer callbacks and stop all write it; it is true
     * from scheduling until the next trigger or cancel.
     */
    volatile private boolean scheduled = false;

    public MediaScanWatcher() {
        context = BaseApplication.getAppContext();
    }

    public void setListener(ScanManager listener) {
        this.listener = listener;
    }

    public void start() {
        registerMediaReceiver();
        registerMediaObserver();
        scheduleRescan();
    }

    public void stop() {
        unregisterListeners();
        cancelTimer();
    }

    /**
     * The receiver reference is cleared in every case, so a later start registers a new receiver.
     */
    public void unregisterListeners() {
        try {
            if (mediaReceiver != null) {
                context.unregisterReceiver(mediaReceiver);
            }
        } catch (Exception e) {
            // The broadcast had been unregistered.
        } finally {
            mediaReceiver = null;
        }

        try {
            if (mediaObserver != null) {
                context.getContentResolver().unregisterContentObserver(mediaObserver);
            }
        } catch (Exception e) {
            // The contentObserver had been unregistered.
            mediaObserver = null;
        }
    }

    private void registerMediaReceiver() {
        if (mediaReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addDataScheme("file");

            mediaReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                        // Clearing the flag first makes scheduleRescan replace the running timer,
                        // so the next scan comes 2000 ms after this event.
                        scheduled = false;
                        scheduleRescan();
                    }
                }
            };

            context.registerReceiver(mediaReceiver, intentFilter);
        }
    }

    private void scheduleRescan() {
        // While the flag is set, a call does nothing, so a second start keeps the existing
        // schedule.
        if (!scheduled) {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;

            timer = new Timer();
            timer.scheduleAtFixedRate(new RescanTask(), 2000L, 1500000L);

            scheduled = true;
        }
    }


    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        scheduled = false;
    }

    private void registerMediaObserver() {
        if (mediaObserver == null) {
            mediaObserver = new MediaStoreObserver();
        }

        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
    }

    class RescanTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own background thread.
            if (listener != null) {
                listener.scanAll();
            }
        }
    }


    class MediaStoreObserver extends ContentObserver {


        /**
         * The Handler binds to the looper of the constructing thread, so start must run on a
         * thread that has one, and onChange is delivered there.
         */
        public MediaStoreObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Start rescan the media files
            scheduled = false;
            scheduleRescan();
        }

    }
}
