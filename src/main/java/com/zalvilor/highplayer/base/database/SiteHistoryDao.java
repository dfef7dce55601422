/*
 * Records visited sites in tb_site_history and maps rows back to SiteHistoryModel objects.
 * queryBySql and insert run on the calling thread. clearAll and deleteByUri are queued on
 * HighVideoDbHelper's executor and return at once. All of them hold the "lock" monitor shared with
 * the other DAOs, so queued work waits for any call already inside the database.
 */
package com.zalvilor.highplayer.base.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.highplayer.site.model.SiteHistoryModel;
import com.tcl.framework.log.NLog;

import java.util.LinkedList;

public class SiteHistoryDao {

    /**
     * Because site_history_uri is unique, each URI can appear only once. site_history_time is a
     * column, but queryBySql does not read it.
     */
    public static String buildCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append("tb_site_history");
        sb.append(" ( ").append("_id").append(" integer primary key autoincrement ,");
        sb.append("site_history_uri").append(" text unique, ");
        sb.append("site_history_name").append(" text, ");
        sb.append("site_history_time").append(" integer )");
        return sb.toString();
    }

    /**
     * Nothing is caught here, so an SQL error propagates to the caller. The row's _id is the value
     * passed to setType.
     */
    public static LinkedList<SiteHistoryModel> queryBySql(String sql) {
        synchronized ("lock") {
            LinkedList<SiteHistoryModel> result = new LinkedList<>();
            SQLiteDatabase db = HighVideoDbHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            int idIndex = cursor.getColumnIndex("_id");
            int uriIndex = cursor.getColumnIndex("site_history_uri");
            int nameIndex = cursor.getColumnIndex("site_history_name");
            while (cursor.moveToNext()) {
                SiteHistoryModel item = new SiteHistoryModel();
                item.setType(cursor.getInt(idIndex));
                item.setUri(cursor.getString(uriIndex));
                item.setName(cursor.getString(nameIndex));
                result.add(item);
            }
            cursor.close();
            db.close();
            return result;
        }
    }

    /**
     * insertOrThrow makes a duplicate URI throw, and that comes back as -1, so a revisited site
     * keeps its existing row unchanged.
     */
    public static long insert(SiteHistoryModel item) {
        synchronized ("lock") {
            try {
                SQLiteDatabase db = HighVideoDbHelper.getInstance().getWritableDatabase();
                long nId = db.insertOrThrow("tb_site_history", null, item.toContentValues());
                db.close();
                return nId;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * Deletes every row on a worker thread, so a read made right after the call can still see old
     * rows until the task has run.
     */
    public static void clearAll() {
        HighVideoDbHelper.getExecutor().execute(new Runnable() {
            public void run() {
                synchronized ("lock") {
                    StringBuilder sb = new StringBuilder();
                    sb.append("delete from ").append("tb_site_history");

                    //create or open db
                    SQLiteDatabase database = HighVideoDbHelper.getInstance().getWritableDatabase();

                    database.execSQL(sb.toString());
                    database.close();
                }
            }
        });
    }

    public static void deleteByUri(final String uri) {
        HighVideoDbHelper.getExecutor().execute(new Runnable() {
            public void run() {
                synchronized ("lock") {
                    try {
                        SQLiteDatabase db = null;
                        String sql = String.format("delete from %s where %s = '%s'", "tb_site_history", "site_history_uri", uri);
                        NLog.i("xxxx", "xxxx" + sql);
                        db = HighVideoDbHelper.getInstance().getWritableDatabase();
                        // The URI is passed as a bound argument, so a URI containing quotes is
                        // matched exactly.
                        db.delete("tb_site_history", "site_history_uri=?", new String[]{uri});
                        db.close();
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }

                }
            }
        });

    }
}
