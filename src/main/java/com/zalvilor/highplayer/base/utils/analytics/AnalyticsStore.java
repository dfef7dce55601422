package com.zalvilor.highplayer.base.utils.analytics;

import com.zalvilor.highplayer.base.utils.DataReport.DataReportConfig;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues events in the analytics table and uploads them, queued ones first, with the next event
 * that is sent at once. Nothing is kept or sent once reporting is disabled.
 */
public class AnalyticsStore {

    private static AnalyticsStore instance;

    private final AnalyticsSink sink = new AnalyticsDbSink();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized AnalyticsStore getInstance() {
        if (instance == null) {
            instance = new AnalyticsStore();
        }
        return instance;
    }

    public void saveEvent(ReportBean bean) {
        if (DataReportConfig.reportEnabled) {
            sink.add(bean.parseToJSONObject());
        }
    }

    public void sendEvent(final ReportBean bean) {
        if (!DataReportConfig.reportEnabled) {
            return;
        }
        final JSONObject event = bean.parseToJSONObject();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> events = sink.takeAll();
                events.add(event);
                new ReportUploadTask(events).run();
            }
        });
    }
}
