// Stand-in for the maker's framework event bus (com.tcl.framework.notification.NotificationCenter):
// publish(topic, data) reaches every subscriber of the topic on the main thread.
package com.tcl.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationCenter {

    private static final NotificationCenter DEFAULT = new NotificationCenter();

    private final Map<String, List<TopicSubscriber>> subscribers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // the subscriber whose onEvent runs now (main thread): what it publishes does not come back to it
    private TopicSubscriber delivering;

    public static NotificationCenter defaultCenter() {
        return DEFAULT;
    }

    public void subscriber(String topic, TopicSubscriber subscriber) {
        List<TopicSubscriber> list = subscribers.get(topic);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subscribers.put(topic, list);
        }
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public void unsubscribe(String topic, TopicSubscriber subscriber) {
        List<TopicSubscriber> list = subscribers.get(topic);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    @SuppressWarnings("unchecked")
    public void publish(final String topic, final Object data) {
        final List<TopicSubscriber> list = subscribers.get(topic);
        if (list == null || list.isEmpty()) {
            return;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                TopicSubscriber outer = delivering;
                for (TopicSubscriber s : list) {
                    if (s == outer) {
                        continue;
                    }
                    delivering = s;
                    try {
                        s.onEvent(topic, data);
                    } finally {
                        delivering = outer;
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mainHandler.post(deliver);
        }
    }
}
