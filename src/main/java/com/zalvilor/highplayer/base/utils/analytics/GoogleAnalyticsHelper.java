/*
 * Builds Google Analytics hit maps with HitBuilders and sends them through the application's
 * tracker. The build methods only produce maps, so nothing is recorded until a map is passed to
 * send.
 */
package com.zalvilor.highplayer.base.utils.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalvilor.highplayer.app.HighPlayerApplication;

import java.util.Map;

public class GoogleAnalyticsHelper {

	public static Map<String, String> buildEvent(String category) {
		return new HitBuilders.EventBuilder().setCategory(category).build();
	}

	public static Map<String, String> buildEventWithAction(String category, String action) {
		return new HitBuilders.EventBuilder().setCategory(category).setAction(action).build();
	}

	/**
	 * The category is fixed to "button", so callers pass only the action.
	 */
	public static Map<String, String> buildButtonEvent(String action) {
		return new HitBuilders.EventBuilder().setCategory("button").setAction(action).build();
	}

	/**
	 * name becomes the timing variable and timeMillis its value.
	 */
	public static Map<String, String> buildTiming(String category, String name, long timeMillis) {
		return new HitBuilders.TimingBuilder().setCategory(category).setValue(timeMillis)
				.setVariable(name).build();
	}

	/**
	 * Does nothing when the application has no tracker, so hits sent before one exists are
	 * dropped.
	 */
	public static void send(Map<String, String> params) {
		Tracker t = HighPlayerApplication.getInstance().getTracker();
		if (t != null) {
			t.send(params);
		}
	}
}
