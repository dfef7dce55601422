/*
 * Interface for objects that give an integer count through getCount.
 */
package com.zalvilor.highplayer.base.utils.analytics;

public interface Countable {
	public int getCount();
}
