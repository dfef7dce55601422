/*
 * Marker interface with no methods for implementers.
 */
package com.zalvilor.highplayer.base.utils.analytics;

public interface AnalyticsMarker {
}
