/*
 * Opens the notification.db SQLite file at schema version 1 through one shared helper. It also
 * holds the SQL pieces used to read and write package rows. Every row written through
 * buildWhitelistValues has type 3 and a package name.
 */
package com.dorvivia.clean.home.menu.settting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public final class WhitelistDatabase extends SQLiteOpenHelper {
    /**
     * Builds "type=3"; Locale.ROOT keeps the digit ASCII whatever the device locale is.
     */
    public static final String WHERE_WHITELIST_TYPE = String.format(Locale.ROOT, "%s=%d", new Object[]{"type", Integer.valueOf(3)});

    /**
     * Both values are bound as arguments, so callers pass the type as text, such as "3".
     */
    public static final String WHERE_TYPE_AND_NAME_ARGS = String.format("%s=? AND %s=?", new Object[]{"type", "name"});

    public static final String WHERE_TYPE_AND_NAME = String.format(Locale.ROOT, "%s=%d AND %s=?", new Object[]{"type", Integer.valueOf(3), "name"});

    private static WhitelistDatabase instance;
    private WhitelistDatabase(Context context){
        super(context, "notification.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Only id is unique, so one name may occupy several rows.
        sQLiteDatabase.execSQL(
                "CREATE TABLE notification_whitepackage (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type INTEGER NOT NULL DEFAULT 0," +
                "name VARCHAR NOT NULL" +
                ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The helper holds the application context, so it keeps no activity alive.
     */
    public static synchronized WhitelistDatabase getInstance(Context context){
        if (instance == null){
            instance = new WhitelistDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public static ContentValues buildWhitelistValues(String name) {
        ContentValues cv = new ContentValues();
        cv.put("type", Integer.valueOf(3));
        cv.put("name", name);
        return cv;
    }


}
