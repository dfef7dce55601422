/*
 * Callback through which a loadable screen starts fetching its data again.
 */
package com.zalvilor.highplayer.base.ui;

public interface Reloadable {

	public void reload();
}
