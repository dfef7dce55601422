/*
 * Describes one visited site, with its title, address, type and visit time, and carries it between
 * components as a Parcelable and into the database as ContentValues. loadAll and save run their
 * database work on HighVideoDbHelper's executor. loadAll hands its result to the callback on the
 * application handler. save returns no result and only logs a failed insert.
 */
package com.zalvilor.highplayer.site.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.database.HighVideoDbHelper;
import com.zalvilor.highplayer.base.database.SiteHistoryDao;
import com.zalvilor.highplayer.site.callback.SiteCallbacks;
import com.tcl.framework.log.NLog;

import java.util.LinkedList;

public class SiteHistoryModel implements Parcelable {
	private String name;
	private String uri;
	private int type;
	private long timestamp;

	public SiteHistoryModel() {

	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them (name, uri, type, timestamp);
	 * changing one side without the other misreads the parcel.
	 */
	public SiteHistoryModel(Parcel parcel) {
		name = parcel.readString();
		uri = parcel.readString();
		type = parcel.readInt();
		timestamp = parcel.readLong();
	}

	public static final Parcelable.Creator<SiteHistoryModel> CREATOR = new Parcelable.Creator<SiteHistoryModel>() {
		public SiteHistoryModel createFromParcel(Parcel source) {
			return new SiteHistoryModel(source);
		}

		public SiteHistoryModel[] newArray(int size) {
			return new SiteHistoryModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(uri);
		dest.writeInt(type);
		dest.writeLong(timestamp);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Maps address, title and time to the site_history columns; type is not stored.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("site_history_uri", getUri());
		values.put("site_history_name", getName());
		values.put("site_history_time", getTimestamp());
		return values;
	}

	/**
	 * Returns history newest first by site_history_time. Like SiteModel.loadAll, the query runs on
	 * the executor and only the finished list is posted to the application handler.
	 */
	public static void loadAll(final SiteCallbacks.HistoryLoadCallback callback) {
		HighVideoDbHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				final StringBuilder sb = new StringBuilder();
				sb.append("select * from ").append("tb_site_history");
				// order by
				sb.append(" order by ").append("site_history_time").append(" desc");

				final LinkedList<SiteHistoryModel> list = SiteHistoryDao.queryBySql(sb.toString());
				HighPlayerApplication.getInstance().handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onHistoryLoaded(list);
					}
				});

			}
		});
	}

	/**
	 * Queues an insert of this same instance, so setter calls made before the executor runs the
	 * task change what gets written.
	 */
	public void save() {
		HighVideoDbHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					SiteHistoryDao.insert(SiteHistoryModel.this);
				} catch (Exception ex) {
					NLog.printStackTrace(ex);
				}
			}
		});
	}
}
