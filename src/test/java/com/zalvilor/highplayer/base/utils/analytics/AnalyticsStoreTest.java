/*
 * Checks that events given to DataReporter's reporter without the send flag land in the database
 * queue that AnalyticsDbSink reads. takeAll returns them once, in report order, as JSON objects.
 */
package com.zalvilor.highplayer.base.utils.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageTimeEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsStoreTest {

    @Test
    public void reportedEventsAreQueuedAndTakenBackWholeOnce() throws Exception {
        // The five arguments come back as entry, page, content, action and content1, under the
        // event name "playman_page".
        DataReporter.getReporter().report(new PageEvent("5001", "5006", "1", "2", "clip.mp4"));
        // The third argument comes back as "time", under "playman_pagetime".
        DataReporter.getReporter().report(new PageTimeEvent("5001", "5003", "4200"));

        // A new sink instance sees the events, so the queue lives in the database rather than in
        // one object.
        AnalyticsSink store = new AnalyticsDbSink();
        List<JSONObject> events = store.takeAll();
        assertEquals(2, events.size());
        JSONObject page = events.get(0);
        assertEquals("playman_page", page.getString("eventname"));
        assertEquals("5001", page.getString("entry"));
        assertEquals("5006", page.getString("page"));
        assertEquals("1", page.getString("content"));
        assertEquals("2", page.getString("action"));
        assertEquals("clip.mp4", page.getString("content1"));
        JSONObject time = events.get(1);
        assertEquals("playman_pagetime", time.getString("eventname"));
        assertEquals("4200", time.getString("time"));

        // takeAll removes what it returns, so a second call finds nothing.
        assertTrue(store.takeAll().isEmpty());
    }
}
