/*
 * Opens the buried_point_db SQLite file at schema version 1 and creates its analytics table on
 * first open from AnalyticsDao's DDL. getInstance lazily creates one helper from the application
 * context and shares it, and getExecutor lazily makes a pool of three worker threads.
 */
package com.zalvilor.highplayer.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvilor.highplayer.app.HighPlayerApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BuriedPointDbHelper extends SQLiteOpenHelper {

    private static BuriedPointDbHelper instance;
    private static ExecutorService executor;

    public BuriedPointDbHelper(Context context) {
        super(context, "buried_point_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AnalyticsDao.buildCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static synchronized BuriedPointDbHelper getInstance() {
        synchronized ("buried_lock") {
            // The check runs under both the class monitor and the string lock, so concurrent first
            // calls still build only one helper.
            if (instance == null) {
                instance = new BuriedPointDbHelper(HighPlayerApplication.instance.getApplicationContext());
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
