/*
 * Sets up process-wide state when the app starts: a static self reference, a main-thread Handler,
 * a two-thread background pool and a connectivity receiver. It also builds an analytics Tracker on
 * first use. The instance, handler and execute all depend on onCreate having run.
 */
package com.zalvilor.highplayer.app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.zalvilor.highplayer.base.broadcastReceiver.NetWorkChangeBroadcastReceiver;
import com.tcl.mig.commonframework.base.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HighPlayerApplication extends BaseApplication {

    public static HighPlayerApplication instance;

    /**
     * Main-thread handler for posting results back to the UI.
     */
    public Handler handler;

    private ExecutorService executor;
    private Tracker tracker;

    public static HighPlayerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until the platform calls onCreate, so getInstance returns null before then.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        // Fixed at two threads, so a third task queued through execute waits until one of them is
        // free.
        executor = Executors.newFixedThreadPool(2);
        // Connectivity changes are only delivered to receivers registered at run time.
        registerReceiver(new NetWorkChangeBroadcastReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs the task on the application's background pool.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public synchronized Tracker getTracker() {
        // The method is synchronized, so concurrent first callers share one Tracker, built with
        // the package name.
        if (tracker == null) {
            tracker = new Tracker(getPackageName());
        }
        return tracker;
    }
}
