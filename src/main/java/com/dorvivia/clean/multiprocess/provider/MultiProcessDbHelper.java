/*
 * Creates the SQLite file "multisp.db" at schema version 1; on first creation it drops any
 * leftover table and builds the table from the provider's contract, and upgrades change nothing.
 */
package com.dorvivia.clean.multiprocess.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MultiProcessDbHelper extends SQLiteOpenHelper {

    public MultiProcessDbHelper(Context context) {
        super(context, "multisp.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(MultiProcessDataProvider.DbContract.dropTableSql);
        db.execSQL(MultiProcessDataProvider.DbContract.createTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
