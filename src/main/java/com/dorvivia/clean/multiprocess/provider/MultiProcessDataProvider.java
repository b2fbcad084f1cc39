/*
 * Runs a ContentProvider over one SQLite table of typed key/value rows grouped by name, so several
 * processes can share preference-like data through a ContentResolver. All three URI patterns reach
 * the same table, and path segments never filter rows: callers must pass selection and
 * selectionArgs. Writes that change at least one row notify observers on the exact URI the caller
 * used. The database helper is made in onCreate and the database is opened on each call.
 */
package com.dorvivia.clean.multiprocess.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class MultiProcessDataProvider extends ContentProvider {

    private SQLiteOpenHelper dbHelper;
    private static final Uri authorityUri = Uri.parse("content://com.dorvivia.clean.multiprocess.sp");

    private static final UriMatcher uriMatcher;

    static {
        // Codes: 1 for the bare "sp" path, 2 for "sp" plus one segment, 3 for "sp" plus two
        // segments; "*" matches one segment, so deeper paths get NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.dorvivia.clean.multiprocess.sp", "sp/*", 2);
        uriMatcher.addURI("com.dorvivia.clean.multiprocess.sp", "sp", 1);
        uriMatcher.addURI("com.dorvivia.clean.multiprocess.sp", "sp/*/*", 3);
    }

    /**
     * Shared schema constants; PreferenceStore reads cursor columns by index, so the order of
     * projection (key 0, value 1, tag 2) must stay as it is.
     */
    public static final class DbContract {
        public static String idColumn = "_id";
        public static String keyColumn = "sp_key";
        public static String valueColumn = "sp_value";
        public static String tagColumn = "sp_tag";
        public static String nameColumn = "sp_name";
        public static String tableName = "sp_form";
        /**
         * There is no unique constraint on name and key, so duplicate rows are avoided only by
         * callers checking before they insert.
         */
        public static String createTableSql = "CREATE TABLE if not exists " + tableName + " (" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + keyColumn + " TEXT, " + valueColumn + " TEXT ," + tagColumn + " TEXT ," + nameColumn + " TEXT )";
        public static final String dropTableSql = "DROP TABLE IF EXISTS " + tableName;
        public static final String[] projection = {keyColumn,valueColumn,tagColumn};
        public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "sp");
    }


    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new MultiProcessDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
                // Every matched URI reports the same directory MIME type; an unmatched one gets
                // null.
                return "vnd.android.cursor.dir/com.dorvivia.clean..multiprocess.sp";
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
                qb.setTables(DbContract.tableName);
                // No grouping or having clause is used, and the URI's name and key segments play
                // no part in filtering.
                Cursor cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
                rowId = db.insert(DbContract.tableName, null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a real row id sends a
                // notification and yields a URI, for example .../sp/prefs/volume/7 for id 7.
                if (rowId > 0) {
                    notifyChange(uri);
                }
                return rowId > 0 ? ContentUris.withAppendedId(uri, rowId) : null;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affect = 0;
        // Unlike query and insert, an unmatched URI throws nothing here: affect stays 0 and no
        // rows are touched.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
                affect = db.delete(DbContract.tableName, selection, selectionArgs);
        }
        if (affect > 0) {
            notifyChange(uri);
        }
        return affect;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectedRows = 0;
        // An unmatched URI falls through with 0 affected rows and no notification.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
                affectedRows = db.update(DbContract.tableName, values, selection, selectionArgs);
        }
        if (affectedRows > 0) {
            notifyChange(uri);
        }
        return affectedRows;
    }

    /**
     * Skips the notification when there is no Context or resolver; a null observer means every
     * registered observer for the URI is told.
     */
    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            ContentResolver resolver = getContext().getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(uri, null);
            }
        }
    }

}
