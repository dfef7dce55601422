/*
 * Packs analytics records into one upload payload and sends it when run. Each constructor fills
 * the base params and app key and copies the records into this task's own list. run serializes the
 * exposed fields with the shared Gson, adds the records as an operationp array, and uploads
 * through the alternate or normal path depending on AppInfo's mode. The list is cleared afterwards
 * whether or not the upload worked.
 */
package com.zalvilor.highplayer.base.utils.analytics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.bean.AnalyticsBaseBean;
import com.zalvilor.highplayer.base.utils.analytics.mgmt.AnalyticsUploader;
import com.tcl.framework.log.NLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportUploadTask extends BaseUploadTask {

	public static final String TAG = ReportUploadTask.class.getSimpleName();

	@Expose
	@SerializedName("basep")
	public AnalyticsBaseBean baseParams;

	@Expose
	@SerializedName("appkey")
	public String appKey;

	public ReportUploadTask(List<JSONObject> pendingRecords) {
		baseParams = new AnalyticsBaseBean();
		appKey = AppInfo.getAppKey();

		// For null or empty input, pendingRecords stays null. run then throws while iterating, the
		// catch logs the exception, and nothing is uploaded.
		if (pendingRecords != null && !pendingRecords.isEmpty()) {

			final int size = pendingRecords.size();
			// Copying into a new list means the clear in run leaves the caller's list untouched.
			this.pendingRecords = new LinkedList<JSONObject>();
			for (int i = 0; i < size; i++) {
				JSONObject analyticsData = pendingRecords.get(i);
				this.pendingRecords.add(analyticsData);
			}
		}
	}

	public ReportUploadTask(JSONObject first) {
		baseParams = new AnalyticsBaseBean();
		appKey = AppInfo.getAppKey();
		if (first != null) {
			this.pendingRecords = new LinkedList<JSONObject>();
			this.pendingRecords.add(first);
		}
	}

	@Override
	public void run() {
		AnalyticsUploader uploader = AnalyticsUploader.getInstance();
		try {
			// only the exposed fields are serialized into the upload json
			JSONObject uploadJson = new JSONObject(DataReporter.getGson()
					.toJson(this, this.getClass()));

			JSONArray opertionJsonArray = new JSONArray();
			// The array is attached before it is filled. The JSONObject holds a reference to it,
			// so records put in later still appear in the payload.
			uploadJson.put("operationp", opertionJsonArray);

			for (JSONObject analyticsData : pendingRecords) {
				opertionJsonArray.put(analyticsData);
			}
			if (AppInfo.isAlternateMode()) {
				uploader.uploadAlternate(uploadJson.toString());
			} else {
				uploader.upload(uploadJson.toString());
			}

		} catch (Exception e) {
			NLog.printStackTrace(e);
		} finally {
			// This runs after both success and failure, so the records leave this task either way.
			if (pendingRecords != null) {
				pendingRecords.clear();
			}
		}
	}
}
