/*
 * Runnable base for upload tasks. Its pending JSON records are marked so Gson skips them when it
 * filters by Expose.
 */
package com.zalvilor.highplayer.base.utils.analytics;

import com.google.gson.annotations.Expose;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseUploadTask implements Runnable {
	@Expose(deserialize = false, serialize = false)
	List<JSONObject> pendingRecords;
}
