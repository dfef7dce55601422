/*
 * Groups the callback interfaces through which the site models hand back background database
 * results: a bookmark existence check, loaded history and loaded bookmarks.
 */
package com.zalvilor.highplayer.site.callback;

import com.zalvilor.highplayer.site.model.SiteHistoryModel;
import com.zalvilor.highplayer.site.model.SiteModel;

import java.util.LinkedList;

public interface SiteCallbacks {
	interface BookmarkCheckCallback {
		void onResult(boolean hasBookmarked);
	}

	interface HistoryLoadCallback {
		void onHistoryLoaded(LinkedList<SiteHistoryModel> histories);
	}

	interface BookmarkLoadCallback {
		void onBookmarksLoaded(LinkedList<SiteModel> bookmarks);
	}
}
