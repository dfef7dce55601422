/*
 * Opens videofile.db at schema version 2 and creates the single table of scanned videos, keyed by
 * file path, with modification time, name, duration and size.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScanVideoDbHelper extends SQLiteOpenHelper {

    public ScanVideoDbHelper(Context context) {
        super(context, "videofile.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because filePath is the primary key, each path has at most one row; _id is a plain
        // integer column.
        String sql = "create table ScanVideoTable (_id integer , filePath text primary key not null, downloadTime INTEGER DEFAULT (0), videoName text not null, videoDuration INTEGER DEFAULT (0), size INTEGER DEFAULT (0));";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
