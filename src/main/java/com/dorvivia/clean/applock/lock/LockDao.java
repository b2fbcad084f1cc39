/*
 * Keeps the locked package names as rows of the AppLock table, which is opened writable once when
 * the class loads. Reads return a fresh HashSet. Every operation swallows its exceptions, so a
 * failed read gives an empty or partial set and a failed write returns without notice.
 */
package com.dorvivia.clean.applock.lock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivia.clean.App;

import java.util.HashSet;
import java.util.Set;

public final class LockDao {
    private static LockDbHelper helper = new LockDbHelper(App.getInstance(), "app_lock" + ".db");
    private static SQLiteDatabase database = helper.getWritableDatabase();

    public static Set<String> queryAllPackages() {
        return queryPackages("select packagename from AppLock");
    }

    private static Set<String> queryPackages(String sql, String... params) {
        Set<String> allPackages = new HashSet<>();
        Cursor cursor = null;
        try {
            // Closing the cursor in finally runs even when the query or a read throws.
            cursor = database.rawQuery(sql, params);
            while (cursor != null && cursor.moveToNext()) {
                String packageName = cursor.getString(0);
                allPackages.add(packageName);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return allPackages;
    }

    public static void insertPackage(String packageName) {
        try {
            // Checking first avoids duplicate rows, because the table declares no unique
            // constraint on packagename.
            int number = queryPackages("select packagename from AppLock where packagename =?", packageName).size();
            boolean exists = number > 0 ? true : false;
            if (!exists) {
                ContentValues values = new ContentValues();
                values.put("packagename", packageName);
                database.insert("AppLock", null, values);
            }
        } catch (Exception e) {
        }
    }

    public static void deletePackage(String packageName) {
        try {
            // Deletes every row with that name; a name that is not present deletes nothing.
            database.delete("AppLock", "packagename =?", new String[]{packageName});
        } catch (Exception e) {
        }
    }
}
