/*
 * Stores analytics events as JSON text rows in the analytics_info table of the database opened
 * through BuriedPointDbHelper, and reads or wipes them in bulk. Events go in one at a time through
 * insert or as one transaction through insertBatch, come back through queryAll as parsed
 * JSONObject instances, and clearAll empties the table. Every method holds the monitor of the
 * string literal "lock". Java interns equal literals, so this is the same object the other DAO
 * classes lock on, and their database work runs one call at a time.
 */
package com.zalvilor.highplayer.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.highplayer.base.utils.SqlStringUtils;
import com.tcl.framework.log.NLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AnalyticsDao {
    public static final String TAG = AnalyticsDao.class.getSimpleName();

    /**
     * Builds the DDL that BuriedPointDbHelper.onCreate runs: an auto-incrementing id and one TEXT
     * column holding each event's serialized JSON. Because of "if not exists", running it against
     * an existing table does nothing.
     */
    public static String buildCreateTableSql() {
        StringBuffer sb = new StringBuffer();
        SqlStringUtils.appendFormatted(sb, "CREATE TABLE if not exists [%s] (", "analytics_info");
        SqlStringUtils.appendFormatted(sb, "[%s] INTEGER PRIMARY KEY AUTOINCREMENT, ", "id");
        SqlStringUtils.appendFormatted(sb, "[%s] TEXT)", "event_info");
        return sb.toString();
    }

    /**
     * Returns the new row id, or -1 on failure. SQLiteDatabase.insert reports its own failures as
     * -1 rather than throwing, so the catch handles other exceptions, such as a null event failing
     * inside toContentValues.
     */
    public static long insert(JSONObject buried) {
        synchronized ("lock") {
            long lastId = -1;
            SQLiteDatabase db = BuriedPointDbHelper.getInstance().getWritableDatabase();
            try {
                lastId = db.insert("analytics_info", null, toContentValues(buried));
                NLog.e("event", ""+buried);
                NLog.e("l", ""+lastId);
            } catch (Exception e) {
                NLog.e("Exception", ""+e);
                db.close();
                lastId = -1;
            }
            return lastId;
        }
    }

    /**
     * Inserts all rows in one transaction, so either every row lands or none does. It returns the
     * event count on success (3 for a list of 3) and -1 if conversion, an insert or the commit
     * throws. A null list makes cvs null, so cvs.length throws and the outer catch returns -1; an
     * empty list returns 0.
     */
    public static long insertBatch(List<JSONObject> events) {
        synchronized ("lock") {
            int result = -1;
            try {
                ContentValues[] cvs = toContentValuesArray(events);
                result = cvs.length;
                SQLiteDatabase database = BuriedPointDbHelper.getInstance().getWritableDatabase();
                try {
                    database.beginTransaction();
                    for (ContentValues cv : cvs) {
                        database.insert("analytics_info", null, cv);
                    }
                    // Without this mark, endTransaction in the finally block rolls back every
                    // insert.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = -1;
                } catch (Error e) {
                    e.printStackTrace();
                    result = -1;
                } finally {
                    try {
                        database.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = -1;
                    } catch (Error e) {
                        e.printStackTrace();
                        result = -1;
                    }
                }
                database.close();
            } catch (Exception e) {
                return -1L;
            }
            return result;
        }
    }

    /**
     * Runs the query on the calling thread and returns every stored event.
     */
    public static List<JSONObject> queryAll() {
        final List<JSONObject> result = new LinkedList<>();
        synchronized ("lock") {
            Cursor cursor = null;
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append("analytics_info");
            SQLiteDatabase database = BuriedPointDbHelper.getInstance().getReadableDatabase();
            try {
                cursor = database.rawQuery(sql.toString(), null);
                while (cursor.moveToNext()) {
                    // The first row that fails to parse, or any other exception, ends the loop
                    // silently, and the events read before it are still returned.
                    String eventInfo = cursor.getString(cursor.getColumnIndex("event_info"));
                    JSONObject object = new JSONObject(eventInfo);
                    result.add(object);
                }
                cursor.close();
            } catch (Exception e) {
            }
            database.close();
        }
        return result;
    }

    private static ContentValues toContentValues(JSONObject event) {
        ContentValues cv = new ContentValues();
        cv.put("event_info", event.toString());
        return cv;
    }

    /**
     * Keeps list order and sets only event_info on each row. A null list gives null, which
     * insertBatch turns into -1.
     */
    private static ContentValues[] toContentValuesArray(List<JSONObject> items) {
        if (items == null) return null;
        ContentValues[] cvs = new ContentValues[items.size()];
        for (int i = 0; i < items.size(); i++) {
            JSONObject event = items.get(i);
            cvs[i] = new ContentValues();
            cvs[i].put("event_info", event.toString());
        }
        return cvs;
    }

    /**
     * Runs on the calling thread, after any query before it. Removes every row but keeps the
     * table. Because the key is AUTOINCREMENT, new ids continue after the highest one ever used.
     */
    public static void clearAll() {
        synchronized ("lock") {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append("analytics_info");

            //create or open db
            SQLiteDatabase database = BuriedPointDbHelper.getInstance().getWritableDatabase();

            database.execSQL(sb.toString());
            database.close();
        }
    }
}
