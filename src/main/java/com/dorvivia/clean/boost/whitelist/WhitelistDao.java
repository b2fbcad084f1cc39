/*
 * Keeps two SQLite tables of package names: whitelist, seeded from the bundled asset, and
 * user_whitelist, edited by addUser and removeUser. Constructing a DAO reseeds the whitelist table
 * when the bundled version is 0 or newer than the white_list_version preference, then stores the
 * new version. All methods share one database handle, opened lazily on first use.
 */
package com.dorvivia.clean.boost.whitelist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * 白名单数据操作类
 */

public final class WhitelistDao {

    /**
     * Read once when the class loads; it is 0 if the asset cannot be read.
     */
    private static final int version = WhitelistLoader.loadVersion(App.getInstance());
    private Context context = null;
    private volatile SQLiteDatabase database = null;

    public WhitelistDao(Context context) {
        this.context = context.getApplicationContext();
        // Example: a stored version of 3 with a bundled version of 5 clears the table, inserts the
        // names and stores 5. The next construction compares 5 with 5 and skips the reload.
        if (version == 0 || version > PreferenceHelper.getInstance().getInt("white_list_version", 0)) {
            WhitelistLoader.WhitelistData whitelistData = WhitelistLoader.loadWhitelist(App.getInstance());
            if (whitelistData != null) {
                ArrayList whitePackageList = whitelistData.names;
                if (whitePackageList != null && whitePackageList.size() > 0) {
                    if (PreferenceHelper.getInstance().getInt("white_list_version", 0) == 0 || PreferenceHelper.getInstance().getInt("white_list_version", 0) < whitelistData.version) {
                        // The old rows are cleared first so names dropped from the asset
                        // disappear. The version is stored only after the insert.
                        clearSystemWhitelist();
                        insertSystemWhitelist(whitePackageList);
                        PreferenceHelper.getInstance().putInt("white_list_version", whitelistData.version);
                    }
                }
            }
        }
    }

    public final void addUser(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if (this.database == null) {
                this.database = WhitelistDatabase.getInstance().getWritableDatabase();
            }

            // replace overwrites a conflicting row instead of failing. Null or empty names are
            // ignored.
            this.database.replace("user_whitelist", null, WhitelistContract.toContentValues(packageName));
        }
    }

    public final void removeUser(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (this.database == null) {
                this.database = WhitelistDatabase.getInstance().getWritableDatabase();
            }

            this.database.delete("user_whitelist", WhitelistContract.NAME_SELECTION, new String[]{name});
        }
    }

    /**
     * The result is the user rows followed by the system whitelist rows, both on success and when
     * the query throws. Callers therefore treat both lists as packages to keep.
     */
    public final ArrayList<String> getUserWhitelist() {
        ArrayList<String> whitelist = new ArrayList<>();
        try {
            if (this.database == null) {
                this.database = WhitelistDatabase.getInstance().getWritableDatabase();
            }
        } catch (SQLiteDoneException e) {
            if (this.database == null) {
                this.database = WhitelistDatabase.getInstance().getWritableDatabase();
            }
        }

        Cursor cursor = null;
        try {
            cursor = this.database.query("user_whitelist", new String[]{"name"}, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    whitelist.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }

            // The cursor is closed here on success; the finally block checks isClosed so it is not
            // closed twice.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }

            }
            whitelist.addAll(getSystemWhitelist());
            return whitelist;
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }

            }
        }
        whitelist.addAll(getSystemWhitelist());
        return whitelist;
    }

    /**
     * All rows are written in one transaction so they commit together.
     */
    private static void insertSystemWhitelist(ArrayList<String> list) {
        if (list.size() > 0) {
            SQLiteDatabase db = WhitelistDatabase.getInstance().getReadableDatabase();
            if (db != null) {
                db.beginTransaction();
                for (String whitelist : list) {
                    db.replace("whitelist", null, WhitelistContract.toContentValues(whitelist));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * A query error is printed, and the names read before it are returned.
     */
    public final ArrayList<String> getSystemWhitelist() {
        ArrayList<String> whitelist = new ArrayList<>();
        if (this.database == null) {
            this.database = WhitelistDatabase.getInstance().getWritableDatabase();
        }

        Cursor cursor = null;
        try {
            cursor = this.database.query("whitelist", new String[]{"name"}, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    whitelist.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }

            }

            return whitelist;
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }

            }
        }

        return whitelist;
    }

    /**
     * Polls up to 10 times, 20 ms apart (about 200 ms), until neither another thread nor this one
     * holds the database lock. The table is cleared only if the lock came free before i reached 0.
     * Nothing happens if the database cannot be opened.
     */
    private void clearSystemWhitelist() {
        try {
            if (this.database == null) {
                this.database = WhitelistDatabase.getInstance().getWritableDatabase();
            }
        } catch (Exception e) {
            return;
        }

        // 最多等待10次数据库解锁
        int i = 10;
        while (i > 0) {
            if (!this.database.isDbLockedByOtherThreads()) {
                if (!this.database.isDbLockedByCurrentThread()) {
                    break;
                }
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            i--;
        }

        if (i > 0) {
            this.database.delete("whitelist", null, null);
        }
    }
}
