/*
 * Serializes report subclasses with the shared Gson, using their runtime class. If parsing fails,
 * it returns an empty JSONObject instead of throwing.
 */
package com.zalvilor.highplayer.base.utils.analytics;

import org.json.JSONObject;

import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;

public abstract class ReportBean {

	public String toJson() {
		return DataReporter.getGson().toJson(this, this.getClass());
	}

	public JSONObject parseToJSONObject() {
		try {
			return new JSONObject(this.toJson());
		} catch (Exception e) {
			return new JSONObject();
		}
	}

}
