package com.zalvilor.highplayer.base.utils.analytics;

import java.util.List;

import org.json.JSONObject;

import com.zalvilor.highplayer.base.database.AnalyticsDao;

public class AnalyticsDbSink implements AnalyticsSink {

	private static final String TAG = AnalyticsDbSink.class.getSimpleName();
	private static final Object LOCK = new Object();

	@Override
	public List<JSONObject> takeAll() {
		// Reads first, then clears, so the returned list holds what was stored at the moment of
		// the query. LOCK keeps add and addAll from storing an event in between.
		synchronized (LOCK) {
			List<JSONObject> data = AnalyticsDao.queryAll();
			AnalyticsDao.clearAll();
			return data;
		}
	}

	@Override
	public void add(JSONObject event) {
		synchronized (LOCK) {
			AnalyticsDao.insert(event);
		}
	}

	@Override
	public void addAll(List<JSONObject> dataList) {
		synchronized (LOCK) {
			AnalyticsDao.insertBatch(dataList);
		}
	}
}
