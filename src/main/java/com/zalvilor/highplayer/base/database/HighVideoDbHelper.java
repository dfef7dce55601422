/*
 * Opens the high_video_db SQLite file at schema version 1. When the file is first created, it
 * builds the video history, site bookmark and site history tables from each DAO's DDL. getInstance
 * lazily creates a single helper from the application context, and the three DAOs share it.
 * getExecutor lazily creates a three-thread pool, separate from the one in BuriedPointDbHelper,
 * and the DAOs queue their background deletes and clears on it.
 */
package com.zalvilor.highplayer.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvilor.highplayer.app.HighPlayerApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HighVideoDbHelper extends SQLiteOpenHelper {

    private static HighVideoDbHelper instance;
    private static ExecutorService executor;

    public HighVideoDbHelper(Context context){
        super(context, "high_video_db", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(VideoHistoryDao.buildCreateTableSql());
        sqLiteDatabase.execSQL(SiteBookmarkDao.buildCreateTableSql());
        sqLiteDatabase.execSQL(SiteHistoryDao.buildCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public static synchronized HighVideoDbHelper getInstance() {
        synchronized ("hight_lock") {
            if (instance == null) {
                instance = new HighVideoDbHelper(HighPlayerApplication.instance.getApplicationContext());
            }
            return instance;
        }
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        return executor;
    }
}
