/*
 * Creates the AppLock table at schema version 1, with an integer primary key and an untyped
 * packagename column; onUpgrade makes no changes.
 */
package com.dorvivia.clean.applock.lock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LockDbHelper extends SQLiteOpenHelper {

	public LockDbHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists AppLock(_id integer primary key,packagename)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
