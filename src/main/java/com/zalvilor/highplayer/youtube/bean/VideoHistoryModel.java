/*
 * Holds one watch-history entry and moves it through an Android Parcel and the tb_video_history
 * table. Watch time and duration are kept as strings, while size and id are ints. Loading, saving
 * and updating run on HighVideoDbHelper's executor. Each then posts its result through the
 * application handler to a listener from VideoHistoryCallbacks.
 */
package com.zalvilor.highplayer.youtube.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.database.HighVideoDbHelper;
import com.zalvilor.highplayer.base.database.VideoHistoryDao;
import com.zalvilor.highplayer.youtube.callback.VideoHistoryCallbacks.ArrayListListener;
import com.zalvilor.highplayer.youtube.callback.VideoHistoryCallbacks.UpdateListener;

import java.util.LinkedList;

public class VideoHistoryModel implements Parcelable {

	/* 文件路径 */
	public String videoPath;
	/* 观看进度时间/观看进度 */
	public String watchTime;
	/* 文件名称 */
	public String name;
	/* 文件时长 */
	public String duration;
	/* 文件大小 */
	public int size;
	/* 文件id */
	public int id;
	/**
	 * Stored as update_time; loadAll lists larger values first.
	 */
	public long updateTime;
	/**
	 * Passed to the player on launch and stored as video_play_type.
	 */
	public int playType;
	public String thumbnail;

	public VideoHistoryModel() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
	 * every later field.
	 */
	public VideoHistoryModel(Parcel source) {
		this.videoPath = source.readString();
		this.watchTime = source.readString();
		this.name = source.readString();
		this.duration = source.readString();
		this.size = source.readInt();
		this.id = source.readInt();
		this.updateTime = source.readLong();
		this.playType = source.readInt();
		this.thumbnail = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.videoPath);
		parcel.writeString(this.watchTime);
		parcel.writeString(this.name);
		parcel.writeString(this.duration);
		parcel.writeInt(this.size);
		parcel.writeInt(this.id);
		parcel.writeLong(this.updateTime);
		parcel.writeInt(this.playType);
		parcel.writeString(this.thumbnail);
	}

	/**
	 * Both methods delegate to helpers, which build the model from the parcel or an empty array of
	 * the given size.
	 */
	public static final Creator<VideoHistoryModel> CREATOR = new  Creator<VideoHistoryModel>() {
		@Override
		public VideoHistoryModel createFromParcel(Parcel source) {
			return createModel(source);
		}

		@Override
		public VideoHistoryModel[] newArray(int size) {
			return createArray(size);
		}

		public VideoHistoryModel createModel(Parcel source) {
			return new VideoHistoryModel(source);
		}

		public VideoHistoryModel[] createArray(int size) {
			return new VideoHistoryModel[size];
		}

	};

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getWatchTime() {
		return watchTime;
	}

	public void setWatchTime(String watchTime) {
		this.watchTime = watchTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Widens the stored int to long; the setter still takes an int.
	 */
	public long getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Queries all history rows on the database executor, newest update_time first, and passes the
	 * result to the listener through the application handler.
	 */
	public static void loadAll(final ArrayListListener listener) {
		HighVideoDbHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder.append("select * from ").append("tb_video_history");
				sqlBuilder.append(" order by ").append("update_time").append(" desc");
				// The query runs on the executor; only the posted runnable hands the list to the
				// listener.
				final LinkedList<VideoHistoryModel> list = VideoHistoryDao.queryBySql(sqlBuilder.toString());
				HighPlayerApplication.getInstance().handler.post(new Runnable() {
					@Override
					public void run() {
						listener.OnArrayList(list);
					}
				});
			}
		});
	}

	/**
	 * Maps fields to table column names; id is not among the values written.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("video_uri", getVideoPath());
		values.put("video_name", getName());
		values.put("video_time", getDuration());
		values.put("time_history", getWatchTime());
		values.put("video_size", getSize());
		values.put("update_time", getUpdateTime());
		values.put("video_play_type", playType);
		values.put("video_thumbnail", thumbnail);
		return values;
	}

	/**
	 * Inserts on the database executor, then posts the callback, passing this same model with the
	 * new row's id (-1 when a row of this video_uri was updated instead); listener must not be null.
	 */
	public void save(final UpdateListener listener) {
		HighVideoDbHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// Narrows the DAO's long result to int before storing it as the id.
				setId((int) VideoHistoryDao.insert(VideoHistoryModel.this));
				HighPlayerApplication.instance.handler.post(new Runnable() {

					@Override
					public void run() {
						// Skips the callback if the application instance is null when the post
						// runs.
						if (HighPlayerApplication.instance != null) {
							listener.OnUpdateList(VideoHistoryModel.this);
						}
					}
				});
			}
		});
	}

	/**
	 * Writes this model through the DAO on the executor, then posts the same model to the
	 * listener, which must not be null.
	 */
	public void update(final UpdateListener listener) {
		HighVideoDbHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				VideoHistoryDao.update(VideoHistoryModel.this);
				HighPlayerApplication.instance.handler.post(new Runnable() {

					@Override
					public void run() {
						if (HighPlayerApplication.instance != null) {
							listener.OnUpdateList(VideoHistoryModel.this);
						}
					}
				});
			}
		});
	}

}
