// Stand-in for the Google Analytics tracker (com.google.android.gms.analytics.Tracker). The service is not
// rebuilt: the tracker takes each hit map, stamps it with its tracking id and logs it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        Log.d("Tracker", hit.toString());
    }
}
