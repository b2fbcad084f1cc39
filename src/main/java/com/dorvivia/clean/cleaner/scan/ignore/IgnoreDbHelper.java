/*
 * Creates the two ignore tables, at schema version 1, in the database file the caller names. Only
 * the ids have declared types, and onUpgrade does nothing, so raising the version alone leaves
 * existing tables unchanged.
 */
package com.dorvivia.clean.cleaner.scan.ignore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class IgnoreDbHelper extends SQLiteOpenHelper {
    public IgnoreDbHelper(Context context,String name) {
        super(context, name, null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists IgnoreGroup(_id integer primary key,gpath,pkg_name,def_app_Name,description,timestamp)");
        db.execSQL("create table if not exists IgnoreFile(_id integer primary key,fpath,junktype,group_id integer )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
