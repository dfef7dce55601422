/*
 * Serves the scanned-video table through a ContentProvider built on ScanVideoDbHelper. A static
 * UriMatcher sorts incoming URIs into the whole table (item), one row by _id (item/#) or one row
 * by position (pos/#). Each operation builds its SQL from that match and rejects any other URI
 * with IllegalArgumentException. Writes notify observers of a URI, and query cursors are
 * registered for change notification on the URI they were opened with. Insert accepts only the
 * table URI, and delete and update do not accept positional URIs.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;

import java.util.HashMap;

public class VideoProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    /**
     * Maps each exposed column to itself, so SQLiteQueryBuilder rejects any projection column
     * other than _id and the five video columns.
     */
    private static final HashMap<String, String> projectionMap;

    static {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(LocalVideoModel.AUTHORITY, "item", LocalVideoModel.ITEM);
        // # matches a numeric segment such as item/7; that number is later read as path segment 1.
        uriMatcher.addURI(LocalVideoModel.AUTHORITY, "item/#",
                LocalVideoModel.ITEM_ID);
        uriMatcher.addURI(LocalVideoModel.AUTHORITY, "pos/#",
                LocalVideoModel.ITEM_POS);

        projectionMap = new HashMap<String, String>();
        projectionMap.put(BaseColumns._ID, BaseColumns._ID);
        projectionMap.put(LocalVideoModel.FILEPATH,
                LocalVideoModel.FILEPATH);
        projectionMap.put(LocalVideoModel.DOWNLOAD_TIME,
                LocalVideoModel.DOWNLOAD_TIME);
        projectionMap.put(LocalVideoModel.VIDEO_NAME,
                LocalVideoModel.VIDEO_NAME);
        projectionMap.put(LocalVideoModel.VIDEO_DURATION,
                LocalVideoModel.VIDEO_DURATION);
        projectionMap.put(LocalVideoModel.SIZE,
                LocalVideoModel.SIZE);
    }

    private ScanVideoDbHelper dbHelper;
    private ContentResolver resolver = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case LocalVideoModel.ITEM:
                count = db.delete("ScanVideoTable", selection, selectionArgs);
                break;
            case LocalVideoModel.ITEM_ID:
                // For item/7 with the selection "size > ?", this builds "_id=7 and (size > ?)";
                // with no selection it builds just "_id=7".
                String segment = uri.getPathSegments().get(1);

                count = db.delete("ScanVideoTable", BaseColumns._ID
                        + "=" + segment + (!TextUtils.isEmpty(selection) ? " and ("
                        + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }

        // Notifies on the request URI after the delete, even when no row was removed.
        resolver.notifyChange(uri, null);

        return count;
    }

    @Override
    public boolean onCreate() {
        Context context = this.getContext();
        // The resolver is kept for the notifyChange and setNotificationUri calls in the other
        // methods.
        resolver = context.getContentResolver();
        dbHelper = new ScanVideoDbHelper(context);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String limit = null;
        switch (uriMatcher.match(uri)) {
            case LocalVideoModel.ITEM:
                queryBuilder
                        .setTables("ScanVideoTable");
                queryBuilder.setProjectionMap(projectionMap);
                break;
            case LocalVideoModel.ITEM_ID:
                String segment = uri.getPathSegments().get(1);
                queryBuilder
                        .setTables("ScanVideoTable");
                queryBuilder.setProjectionMap(projectionMap);
                queryBuilder
                        .appendWhere(BaseColumns._ID + "=" + segment);
                break;
            case LocalVideoModel.ITEM_POS:
                segment = uri.getPathSegments().get(1);
                // Uses SQLite's LIMIT offset, count form: pos/5 gives "5, 1", which skips five
                // rows in the chosen order and returns the sixth.
                limit = segment + ", 1";

                queryBuilder
                        .setTables("ScanVideoTable");
                queryBuilder.setProjectionMap(projectionMap);

                break;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }

        String orderBy;
        // Without an explicit order, rows come by ascending _id, which also fixes what a pos/#
        // offset refers to.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = LocalVideoModel.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, orderBy, limit);
        // Lets the cursor's observers hear the notifyChange calls that the write methods make on
        // this URI.
        cursor.setNotificationUri(resolver, uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case LocalVideoModel.ITEM:
                return LocalVideoModel.CONTENT_TYPE;
            case LocalVideoModel.ITEM_ID:
            case LocalVideoModel.ITEM_POS:
                return LocalVideoModel.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only the plain table URI is accepted; the new row's id is appended to it to form the
        // returned URI.
        if (uriMatcher.match(uri) != LocalVideoModel.ITEM) {
            throw new IllegalArgumentException("Error Uri: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("ScanVideoTable",
                BaseColumns._ID, contentValues);

        // SQLiteDatabase.insert returns -1 on failure, and this turns it into an exception instead
        // of a null URI.
        if (rowId < 0) {
            throw new SQLiteException("Unable to insert " + contentValues
                    + " for " + uri);
        }

        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        resolver.notifyChange(rowUri, null);

        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case LocalVideoModel.ITEM:
                count = db.update("ScanVideoTable",
                        contentValues, selection, selectionArgs);
                break;
            case LocalVideoModel.ITEM_ID:
                String segment = uri.getPathSegments().get(1);
                // Uses the same id-plus-selection combination as delete, so a selection can
                // further narrow the single-row update.
                count = db.update("ScanVideoTable",
                        contentValues, BaseColumns._ID + "="
                                + segment
                                + (!TextUtils.isEmpty(selection) ? " and ("
                                + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }

        resolver.notifyChange(uri, null);

        return count;
    }

}
