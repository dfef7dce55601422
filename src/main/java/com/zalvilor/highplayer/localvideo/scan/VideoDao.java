/*
 * Reads and writes scanned-video rows through the ContentResolver at LocalVideoModel.CONTENT_URI,
 * matching rows by file path. The query methods build LocalVideoModel objects from the filePath,
 * downloadTime, videoName, videoDuration and size columns, reading rows in ascending _id order.
 * They log failures through NLog instead of throwing. Insert, update and delete return the
 * provider's result directly.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.tcl.framework.log.NLog;

import java.util.LinkedList;
import java.util.List;

public class VideoDao {
    private ContentResolver resolver = null;

    public VideoDao(Context context) {
        resolver = context.getContentResolver();
    }


    /**
     * Returns the row with the lowest _id whose filePath equals path. It returns null when nothing
     * matches, when the cursor is null or when the query throws, and closes the cursor in every
     * case.
     */
    public LocalVideoModel findByPath(String path) {
        LocalVideoModel localVideoModel = null;
        String[] projection = new String[] {BaseColumns._ID,
                LocalVideoModel.FILEPATH,
                LocalVideoModel.DOWNLOAD_TIME,
                LocalVideoModel.VIDEO_NAME,
                LocalVideoModel.VIDEO_DURATION,
                LocalVideoModel.SIZE, };

        String selection = LocalVideoModel.FILEPATH + " = ?";
        String[] selectionArgs = new String[] { path };
        String sortOrder = LocalVideoModel.DEFAULT_SORT_ORDER;

        Cursor cursor = null;

        try {
            cursor = resolver.query(LocalVideoModel.CONTENT_URI, projection,
                    selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()){
                LocalVideoModel model = new LocalVideoModel();
                // Columns are looked up by name, so the projection order does not matter; _ID is
                // requested but not copied into the model.
                model.mFilePath = cursor.getString(cursor.getColumnIndex(LocalVideoModel.FILEPATH));
                model.mDownloadTime = cursor.getLong(cursor.getColumnIndex(LocalVideoModel.DOWNLOAD_TIME));
                model.mVideoName = cursor.getString(cursor.getColumnIndex(LocalVideoModel.VIDEO_NAME));
                model.mVideoDuration = cursor.getString(cursor.getColumnIndex(LocalVideoModel.VIDEO_DURATION));
                model.mSize = cursor.getLong(cursor.getColumnIndex(LocalVideoModel.SIZE));
                localVideoModel = model;
            }

        } catch (Exception e) {
            NLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return localVideoModel;
    }

    /**
     * 获取所有视频
     */
    public List<LocalVideoModel> getAll() {

        LocalVideoModel info = null;
        // Returns an empty list when the cursor is null; if reading fails partway, the rows read
        // so far are returned.
        List<LocalVideoModel> items = new LinkedList<LocalVideoModel>();



        String[] projection = new String[] {BaseColumns._ID,
                LocalVideoModel.FILEPATH,
                LocalVideoModel.DOWNLOAD_TIME,
                LocalVideoModel.VIDEO_NAME,
                LocalVideoModel.VIDEO_DURATION,
                LocalVideoModel.SIZE, };
        String sortOrder = LocalVideoModel.DEFAULT_SORT_ORDER;

        // The query runs outside the try, so an exception thrown by it reaches the caller instead
        // of being logged.
        Cursor cursor = resolver.query(LocalVideoModel.CONTENT_URI, projection, null,
                null, sortOrder);

        try {
            if (cursor != null){
                while (cursor.moveToNext()) {
                    // Reads _ID and discards it; LocalVideoModel has no id field.
                    cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                    String filePath = cursor.getString(cursor.getColumnIndex(LocalVideoModel.FILEPATH));
                    long downloadTime = cursor.getLong(cursor.getColumnIndex(LocalVideoModel.DOWNLOAD_TIME));
                    String videoName = cursor.getString(cursor.getColumnIndex(LocalVideoModel.VIDEO_NAME));
                    String videoDuration = cursor.getString(cursor.getColumnIndex(LocalVideoModel.VIDEO_DURATION));
                    long size = cursor.getLong(cursor.getColumnIndex(LocalVideoModel.SIZE));

                    info = new LocalVideoModel();
                    info.mFilePath = filePath;
                    info.mDownloadTime = downloadTime;
                    info.mVideoName = videoName;
                    info.mVideoDuration = videoDuration;
                    info.mSize = size;
                    items.add(info);
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * 删除一个根据filePath
     */
    public int deleteByPath(String path) {
        // Returns the number of rows removed; the provider handles this as an ITEM delete over the
        // whole table, narrowed by the selection.
        return resolver.delete(LocalVideoModel.CONTENT_URI,
                LocalVideoModel.FILEPATH + "=?", new String[] { path });
    }

    /**
     * 插入视频
     */
    public long insertVideo(String filePath,long downloadTime,String videoName,String videoDuration,long size) {
        ContentValues values = new ContentValues();
        values.put(LocalVideoModel.FILEPATH, filePath);
        values.put(LocalVideoModel.DOWNLOAD_TIME, downloadTime);
        values.put(LocalVideoModel.VIDEO_NAME, videoName);
        values.put(LocalVideoModel.VIDEO_DURATION, videoDuration);
        values.put(LocalVideoModel.SIZE, size);

        Uri rowUri = resolver.insert(LocalVideoModel.CONTENT_URI, values);
        long rowId = Integer.valueOf(rowUri.getPathSegments().get(1));

        return rowId;
    }

    /**
     * 刷新视频
     */
    public long updateVideo(String filePath,long downloadTime,String videoName,String videoDuration,long size){
        ContentValues values = new ContentValues();
        values.put(LocalVideoModel.FILEPATH, filePath);
        values.put(LocalVideoModel.DOWNLOAD_TIME, downloadTime);
        values.put(LocalVideoModel.VIDEO_NAME, videoName);
        values.put(LocalVideoModel.VIDEO_DURATION, videoDuration);
        values.put(LocalVideoModel.SIZE, size);
        // Every row whose filePath matches is overwritten with these values; the result is the
        // number of rows changed, 0 when the path is not stored.
        long count = resolver.update(LocalVideoModel.CONTENT_URI, values, LocalVideoModel.FILEPATH +"=?",new String[]{filePath});
        return count;
    }
    
    
    
}
