/*
 * Stores watched videos in tb_video_history of high_video_db and maps rows to VideoHistoryModel.
 * An insert falls back to an update when the URI already exists, which keeps one row per video.
 * Rows can also be updated by id, cleared, or deleted in batches on HighVideoDbHelper's executor.
 * Every method takes the "lock" monitor shared with the other DAOs. insert calls updateByUri while
 * already holding that monitor, which works because Java monitors are reentrant.
 */
package com.zalvilor.highplayer.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

public class VideoHistoryDao {
    /**
     * The unique video_uri is what makes a repeat insert fail and fall back to updateByUri.
     * Duration and watch position are stored as text.
     */
    public static String buildCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append("tb_video_history");
        sb.append(" ( ").append("_id").append(" integer primary key autoincrement ,");
        sb.append("video_uri").append(" text unique,");
        sb.append("video_name").append(" text, ");
        sb.append("video_time").append(" text, ");
        sb.append("time_history").append(" text, ");
        sb.append("video_size").append(" integer, ");
        sb.append("update_time").append(" integer, ");
        sb.append("video_play_type").append(" integer, ");
        sb.append("video_thumbnail").append(" text )");
        return sb.toString();
    }

    /**
     * Builds one model per row from the caller's SELECT. No exception is caught, so a bad query
     * propagates to the caller.
     */
    public static LinkedList<VideoHistoryModel> queryBySql(String sql) {
        synchronized ("lock") {
            LinkedList<VideoHistoryModel> result = new LinkedList<>();
            SQLiteDatabase db = HighVideoDbHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            int idIndex = cursor.getColumnIndex("_id");
            int uriIndex = cursor.getColumnIndex("video_uri");
            int nameIndex = cursor.getColumnIndex("video_name");
            int durationIndex = cursor.getColumnIndex("video_time");
            int watchTimeIndex = cursor.getColumnIndex("time_history");
            int sizeIndex = cursor.getColumnIndex("video_size");
            int playTypeIndex = cursor.getColumnIndex("video_play_type");
            int thumbnailIndex = cursor.getColumnIndex("video_thumbnail");
            while (cursor.moveToNext()) {
                VideoHistoryModel item = new VideoHistoryModel();
                item.setId(cursor.getInt(idIndex));
                item.setVideoPath(cursor.getString(uriIndex));
                item.setName(cursor.getString(nameIndex));
                item.setDuration(cursor.getString(durationIndex));
                item.setWatchTime(cursor.getString(watchTimeIndex));
                item.setSize(cursor.getInt(sizeIndex));
                item.playType = cursor.getInt(playTypeIndex);
                item.thumbnail = cursor.getString(thumbnailIndex);
                result.add(item);
            }
            cursor.close();
            db.close();
            return result;
        }

    }

    public static long insert(VideoHistoryModel item) {
        synchronized ("lock") {
            long nId = 0;
            SQLiteDatabase db = HighVideoDbHelper.getInstance().getWritableDatabase();
            nId = db.insert("tb_video_history", null, item.toContentValues());
            // When a row with the same video_uri already exists, insert returns -1 instead of
            // throwing, and that row is then overwritten by URI. A -1 result therefore means
            // either an update happened or the insert failed for another reason.
            if (nId == -1) {
                updateByUri(item);
            }
            db.close();
            return nId;
        }
    }

    /**
     * Matches the row by the model's id; if no row has that id, nothing changes.
     */
    public static void update(VideoHistoryModel item) {
        synchronized ("lock") {
            SQLiteDatabase db = HighVideoDbHelper.getInstance().getWritableDatabase();
            db.update("tb_video_history", item.toContentValues(), "_id=?", new String[]{String.valueOf(item.getId())});
            db.close();
        }
    }

    public static void clearAll() {
        synchronized ("lock") {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append("tb_video_history");
            SQLiteDatabase database = HighVideoDbHelper.getInstance().getWritableDatabase();
            database.execSQL(sb.toString());
            database.close();
        }
    }

    /**
     * String.valueOf turns a null path into the text "null", so a model without a path matches
     * only a row stored under that literal URI.
     */
    public static void updateByUri(VideoHistoryModel item) {
        synchronized ("lock") {
            SQLiteDatabase db = HighVideoDbHelper.getInstance().getWritableDatabase();
            db.update("tb_video_history", item.toContentValues(), "video_uri=?",
                    new String[]{String.valueOf(item.getVideoPath())});
            db.close();
        }
    }

    /**
     * Queues one DELETE per model and returns immediately. The id goes to MessageFormat as a
     * String because a number argument gets locale grouping: id 1234 would become "1,234" and
     * break the statement.
     */
    public static void deleteByIds(Context context, final List<VideoHistoryModel> models){
        HighVideoDbHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized ("lock") {
                    SQLiteDatabase database = HighVideoDbHelper.getInstance().getWritableDatabase();
                    for(VideoHistoryModel model : models) {
                        String sqlFormat = "delete from {0} where {1}={2}";
                        database.execSQL(MessageFormat.format(sqlFormat, "tb_video_history", "_id", String.valueOf(model.getId())));
                    }
                    database.close();
                }
            }
        });
    }

}
