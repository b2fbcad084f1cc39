/*
 * Reads and writes the package whitelist in notification_whitepackage, limited to rows of type 3.
 * The store exposes the database from the shared helper in a public field.
 * NotificationFoldFragment also uses that field directly for single-row replace and delete.
 */
package com.dorvivia.clean.home.menu.settting.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class WhitelistStore {
    public SQLiteDatabase database;

    public WhitelistStore(Context context) {
        this.database = WhitelistDatabase.getInstance(context).getReadableDatabase();
    }

    /**
     * Returns names in cursor order. A null database, or any exception including OutOfMemoryError,
     * yields the names read so far, possibly none.
     */
    public final List<String> getWhitelistedPackages() {
        List<String> whitelistedPackages = new ArrayList();
        if (this.database != null) {
            Cursor cursor = null;
            try {
                cursor = this.database.query("notification_whitepackage", null, WhitelistDatabase.WHERE_WHITELIST_TYPE, null, null, null, null);
                int nameIndex = cursor.getColumnIndex("name");
                // An empty result leaves the cursor after the last row at once, so the loop adds
                // nothing.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    whitelistedPackages.add(cursor.getString(nameIndex));
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception | OutOfMemoryError e) {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return whitelistedPackages;
    }

    /**
     * True when at least one type-3 row has exactly this name; a null database or a failed query
     * reports false.
     */
    public final boolean isWhitelisted(String name) {
        boolean isWhitelisted = false;
        if (this.database != null) {
            Cursor cursor = null;
            try {
                cursor = this.database.query("notification_whitepackage", null, WhitelistDatabase.WHERE_TYPE_AND_NAME, new String[]{name}, null, null, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isWhitelisted = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return isWhitelisted;
    }

    /**
     * All rows go in one transaction, and setTransactionSuccessful before endTransaction commits
     * them together. An empty list commits nothing.
     */
    public final void saveWhitelist(List<String> whitelist) {
        if (this.database != null) {
            this.database.beginTransaction();
            for (String name : whitelist) {
                this.database.replace("notification_whitepackage", null, WhitelistDatabase.buildWhitelistValues(name));
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }

}
