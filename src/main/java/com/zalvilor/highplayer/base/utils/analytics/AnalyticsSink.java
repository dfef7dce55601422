package com.zalvilor.highplayer.base.utils.analytics;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds analytics events until they are taken for upload.
 */
public interface AnalyticsSink {

	/**
	 * take all data events from store
	 * 
	 * @return data events
	 */
	public List<JSONObject> takeAll();

	/**
	 * @param event
	 *            add event into store
	 */
	void add(JSONObject event);

	void addAll(List<JSONObject> dataList);

}
