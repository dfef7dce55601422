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
	 * @param obj
	 *            add obj into store
	 */
	void add(JSONObject obj);

	void addAll(List<JSONObject> dataList);

}
