/*
 * Checks the upload path of DataReporter's reporter against a StandInServer that TestApp starts
 * before each test and stops after it. Events reported with one argument wait in the
 * AnalyticsDbSink queue. A report whose second argument is true sends them together with itself,
 * and the server records each received body as a JSON batch.
 */
package com.zalvilor.highplayer.base.utils.DataReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.analytics.AnalyticsDbSink;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

/** Usage reports: queued events go up as one batch with the next event sent at once. */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer(new StandInServer());
        // the queue's database outlives a test in this JVM: start from an empty queue
        new AnalyticsDbSink().takeAll();
    }

    @After
    public void stopServer() {
        TestApp.stopServer(server);
    }

    @Test
    public void queuedEventsAreUploadedAsOneBatch() throws Exception {
        EventReporter reporter = DataReporter.getReporter();
        // After two plain reports nothing may have reached the server yet, as the assert below
        // checks.
        reporter.report(new PageEvent("5001", "5003", "", "1"));
        reporter.report(new PageEvent("5001", "5006", "", "1"));
        assertTrue(server.getReportBatches().isEmpty());

        // The true flag starts the upload, and the loop below polls every 20 ms for up to 10 s
        // instead of expecting it to be done on return.
        reporter.report(new PageEvent("5001", "5002", "", "1"), true);
        for (long end = System.currentTimeMillis() + 10000;
             server.getReportBatches().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }

        assertEquals(1, server.getReportBatches().size());
        JsonObject batch = server.getReportBatches().get(0);
        // The batch carries the app key from AppInfo and a uuid in its "basep" object, and the
        // events sit in the "operationp" array.
        assertEquals(AppInfo.getAppKey(), batch.get("appkey").getAsString());
        assertTrue(batch.getAsJsonObject("basep").has("uuid"));
        JsonArray events = batch.getAsJsonArray("operationp");
        // There are three events: the two queued ones in report order (5003 first), then the one
        // sent at once (5002 last).
        assertEquals(3, events.size());
        assertEquals("5003", events.get(0).getAsJsonObject().get("page").getAsString());
        assertEquals("5002", events.get(2).getAsJsonObject().get("page").getAsString());
        // A sent batch leaves nothing behind in the queue.
        assertTrue(new AnalyticsDbSink().takeAll().isEmpty());
    }
}
