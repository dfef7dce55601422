/*
 * Persists site bookmarks in tb_site_bookmark of high_video_db and maps rows to SiteModel objects.
 * Reads run caller-written SQL (queryBySql, existsBySql), and insert writes the model's own
 * ContentValues. deleteByUri queues the removal on HighVideoDbHelper's executor, so it returns
 * before the row is gone. Every path holds the shared "lock" monitor, so a queued delete never
 * interleaves with another DAO call.
 */
package com.zalvilor.highplayer.base.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvilor.highplayer.site.model.SiteModel;
import com.tcl.framework.log.NLog;

import java.util.LinkedList;

public class SiteBookmarkDao {
    /**
     * The unique constraint on bookmark_uri allows one bookmark per URL, and the icon is kept as
     * raw image bytes in a BLOB.
     */
    public static String buildCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append("tb_site_bookmark");
        sb.append(" ( ").append("_id").append(" integer primary key autoincrement ,");
        sb.append("bookmark_uri").append(" text unique ,");
        sb.append("bookmark_name").append(" text, ");
        sb.append("bookmark_time").append(" integer, ");
        sb.append("bookmark_icon").append(" BLOB, ");
        sb.append("bookmark_icon_url").append(" text )");
        return sb.toString();
    }

    /**
     * Builds one SiteModel per row with id, name, URL and decoded icon. On any exception it logs
     * the stack trace and returns the rows built so far, and the finally block closes the cursor
     * in every case.
     */
    public static LinkedList<SiteModel> queryBySql(String sql) {
        Cursor cursor = null;
        synchronized ("lock") {
            LinkedList<SiteModel> result = new LinkedList<>();
            try {
                SQLiteDatabase db = HighVideoDbHelper.getInstance().getReadableDatabase();
                cursor = db.rawQuery(sql, null);
                int idIndex = cursor.getColumnIndex("_id");
                int bookmarkUriIndex = cursor.getColumnIndex("bookmark_uri");
                int bookmarkNameIndex = cursor.getColumnIndex("bookmark_name");
                int bookmarkIconIndex = cursor.getColumnIndex("bookmark_icon");
                while (cursor.moveToNext()) {
                    SiteModel item = new SiteModel();
                    item.setIcon(toBitmap(cursor.getBlob(bookmarkIconIndex)));
                    item.setId(cursor.getInt(idIndex));
                    item.setName(cursor.getString(bookmarkNameIndex));
                    item.setUrl(cursor.getString(bookmarkUriIndex));
                    result.add(item);
                }
            } catch (Exception e) {
                NLog.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * insertOrThrow raises an exception on a constraint failure, such as a URL that is already
     * bookmarked, and the catch turns it into -1. The finally block closes the database after the
     * return value is computed.
     */
    public static long insert(SiteModel item) {
        SQLiteDatabase db = null;
        synchronized ("lock") {
            try {
                db = HighVideoDbHelper.getInstance().getWritableDatabase();
                return db.insertOrThrow("tb_site_bookmark", null, item.toContentValues());
            } catch (Exception e) {
                return -1;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * A null blob, or bytes BitmapFactory cannot decode, leaves the model with a null icon.
     */
    private static Bitmap toBitmap(byte[] blob) {
        return blob != null ? BitmapFactory.decodeByteArray(blob, 0, blob.length) : null;
    }

    public static void deleteByUri(final SiteModel model) {
        HighVideoDbHelper.getExecutor().execute(new Runnable() {
            public void run() {
                synchronized ("lock") {
                    try {
                        SQLiteDatabase db = null;
                        String sql = String.format("delete from %s where %s = '%s'", "tb_site_bookmark", "bookmark_uri", String.valueOf(model.getUrl()));
                        NLog.i("xxxx", "xxxx" + sql);
                        db = HighVideoDbHelper.getInstance().getWritableDatabase();
                        // The URL is passed as a bound argument, so quotes inside it need no
                        // escaping.
                        db.delete("tb_site_bookmark", "bookmark_uri=?", new String[]{model.getUrl()});
                        db.close();
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }

                }
            }
        });

    }

    /**
     * Returns true when the query yields at least one row. It returns false for no rows, or when
     * the query throws, after logging the error.
     */
    public static boolean existsBySql(String sql) {
        Cursor cursor = null;
        synchronized ("lock") {

            try {
                SQLiteDatabase db = HighVideoDbHelper.getInstance().getReadableDatabase();
                cursor = db.rawQuery(sql, null);
                return cursor.moveToFirst();
            } catch (Exception e) {
                NLog.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }
}
