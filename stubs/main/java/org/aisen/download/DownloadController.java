// Stand-in for the download library org.aisen.download: the observers of the downloads
// (DownloadManager.c()). It calls them on the main thread. It holds them weakly, so an observer
// goes with the screen that keeps it.
package org.aisen.download;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadController {

    private final List<WeakReference<d>> observers = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Registers an observer. */
    public void a(d observer) {
        observers.add(new WeakReference<>(observer));
    }

    void publish(final DownloadMsg msg, final List<DownloadMsg> msgs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<d> ref : observers) {
                    d observer = ref.get();
                    if (observer == null) {
                        observers.remove(ref);
                    } else if (msg != null) {
                        observer.a(msg);
                    } else {
                        observer.a(msgs);
                    }
                }
            }
        });
    }
}
