/*
 * Describes a saved bookmark, with its title, address, optional icon bitmap and save time, and
 * moves it to and from the tb_site_bookmark table. toContentValues stores the icon as PNG bytes.
 * loadAll, save and isBookmarked each run their SQL on HighVideoDbHelper's executor. loadAll and
 * isBookmarked deliver their result to a callback through the application handler.
 */
package com.zalvilor.highplayer.site.model;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.database.HighVideoDbHelper;
import com.zalvilor.highplayer.base.database.SiteBookmarkDao;
import com.zalvilor.highplayer.site.callback.SiteCallbacks;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

public class SiteModel implements Serializable {
	/**
	 * Set through setId but not written by toContentValues.
	 */
	private int id;
	private String name;
	private String url;
	// A Bitmap is not serializable; the icon stays in the bookmark table.
	private transient Bitmap icon;
	/**
	 * Save time, exposed as getTimestamp; loadAll orders bookmarks newest first by the column it
	 * fills.
	 */
	private long timestap;

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTimestamp() {
		return timestap;
	}

	public void setTimestamp(long timestamp) {
		this.timestap = timestamp;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("bookmark_uri", getUrl());
		values.put("bookmark_name", getName());
		values.put("bookmark_icon", toPngBytes(getIcon()));
		values.put("bookmark_time", getTimestamp());
		return values;
	}

	/**
	 * Returns null when there is no icon, so bookmark_icon is stored as null. The quality argument
	 * has no effect, because PNG is lossless.
	 */
	private static byte[] toPngBytes(Bitmap bitmap) {
		byte[] pngbytes = null;
		if (null != bitmap) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			pngbytes = baos.toByteArray();
		}
		return pngbytes;
	}

	public static void loadAll(final SiteCallbacks.BookmarkLoadCallback callback) {
		HighVideoDbHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append("select * from ").append("tb_site_bookmark");
				// order by
				sb.append(" order by ").append("bookmark_time").append(" desc");

                final LinkedList<SiteModel> list = SiteBookmarkDao.queryBySql(sb.toString());
				HighPlayerApplication.getInstance().handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onBookmarksLoaded(list);
					}
				});

			}
		});
	}

	/**
	 * Queues an insert of this instance with no completion callback; exceptions from the insert
	 * are not caught here.
	 */
	public void save() {
		HighVideoDbHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				SiteBookmarkDao.insert(SiteModel.this);
			}
		});
	}

	public static void isBookmarked(final String url, final SiteCallbacks.BookmarkCheckCallback callback) {
		HighVideoDbHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append("select * from ").append("tb_site_bookmark");

				// single quotes are doubled so the url stays inside the SQL string literal
				sb.append(" where ").append("bookmark_uri").append(" = ").append("'" + (url == null ? null : url.replace("'", "''")) + "'");
				final boolean hasBookmarked = SiteBookmarkDao.existsBySql(sb.toString());
				HighPlayerApplication.getInstance().handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onResult(hasBookmarked);
					}
				});

			}
		});
	}
}
