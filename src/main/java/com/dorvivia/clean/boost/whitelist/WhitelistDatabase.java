package com.dorvivia.clean.boost.whitelist;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvivia.clean.App;

/**
 * Boost whitelist store: "user_whitelist" holds the packages the user keeps, "whitelist" the system
 * list seeded from the bundled asset. Both have one unique "name" column, so replace() never adds
 * a name twice.
 */
public final class WhitelistDatabase extends SQLiteOpenHelper {

    private static WhitelistDatabase instance;

    private WhitelistDatabase() {
        super(App.getInstance(), "boost_whitelist.db", null, 1);
    }

    public static synchronized WhitelistDatabase getInstance() {
        if (instance == null) {
            instance = new WhitelistDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_whitelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE whitelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
