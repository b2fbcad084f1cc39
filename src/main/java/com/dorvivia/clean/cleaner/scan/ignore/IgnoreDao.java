/*
 * Stores and reads the cleaner's ignore list in a SQLite database: IgnoreGroup rows describe a
 * group, and IgnoreFile rows hold file paths tied to a group through group_id and tagged with a
 * junk type name. Every method runs against one writable database opened when the class is first
 * loaded. Every method catches its exceptions, so a failure shows up only as an empty result, -1,
 * or a write that did not happen. Group rows are written by buildGroupValues and read by
 * queryIgnoreGroups, which must keep the same field-to-column mapping. Deleting a group leaves its
 * IgnoreFile rows in place until deleteIgnoreFiles is called with the same id.
 */
package com.dorvivia.clean.cleaner.scan.ignore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.ignore.IgnoreItem;
import com.dorvivia.clean.cleaner.ignore.IgnoreRecord;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IgnoreDao {
    /**
     * Opened during static initialisation, so App.getInstance() must already return a context the
     * first time any IgnoreDao member is touched; getWritableDatabase runs IgnoreDbHelper.onCreate
     * on the first open of the database file.
     */
    private static IgnoreDbHelper dbHelper = new IgnoreDbHelper(App.getInstance(), "ex_clean.db");
    private static SQLiteDatabase database = dbHelper.getWritableDatabase();

    /**
     * Newest first: timestamp is rewritten on every insert and update, so an updated group moves
     * to the top. The empty argument array matches a query with no placeholders.
     */
    public static List<IgnoreRecord> getAllIgnoreGroups() {
        return queryIgnoreGroups("select _id,gpath,pkg_name,def_app_Name,description from IgnoreGroup order by timestamp desc",
                new String[0]);
    }

    /**
     * Filters by package name when one is given, otherwise by matching appName against the
     * description column, which queryIgnoreGroups reads into path; returns the first matching row,
     * or null when nothing matches or the query fails.
     */
    public static IgnoreRecord findIgnoreGroup(String packageName, String appName) {
        IgnoreRecord ignoreRecord = null;
        String sql = "select _id,gpath,pkg_name,def_app_Name,description from IgnoreGroup where ";
        String param = null;
        List<IgnoreRecord> groups;
        if (packageName != null) {
            sql += "pkg_name = ?";
            param = packageName;
        } else if (appName != null) {
            sql += "description = ?";
            param = appName;
        }
        groups = queryIgnoreGroups(sql, param);
        if (!CleanUtils.isEmptyCollection(groups)) {
            ignoreRecord = groups.get(0);
        }
        return ignoreRecord;
    }

    /**
     * Columns are read by position: indexes 1 to 4 land in title, iconPath, displayName and path,
     * mirroring buildGroupValues. An exception ends the loop and returns the rows read before it.
     */
    private static List<IgnoreRecord> queryIgnoreGroups(String sql, String... params) {
        List<IgnoreRecord> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, params);
            while (cursor != null && cursor.moveToNext()) {
                IgnoreRecord ignoreRecord = new IgnoreRecord();
                ignoreRecord.id = cursor.getLong(0);
                ignoreRecord.title = cursor.getString(1);
                ignoreRecord.iconPath = cursor.getString(2);
                ignoreRecord.displayName = cursor.getString(3);
                ignoreRecord.path = cursor.getString(4);
                result.add(ignoreRecord);
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Returns the new row id, or -1 when the insert fails; the id field of the passed record is
     * not set here.
     */
    public static long insertIgnoreGroup(IgnoreRecord ignoreRecord) {
        long result = -1;
        try {
            ContentValues values = buildGroupValues(ignoreRecord);
            result = database.insert("IgnoreGroup", null, values);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Matches on ignoreRecord.id and rewrites every stored column plus a fresh timestamp; returns
     * the number of rows changed (0 for an unknown id) or -1 on an exception.
     */
    public static long updateIgnoreGroup(IgnoreRecord ignoreRecord){
        long result = -1;
        try {
            ContentValues values = buildGroupValues(ignoreRecord);
            result = database.update("IgnoreGroup", values, "_id = ?", new String[]{"" + ignoreRecord.id});
        }catch (Exception e){}
        return result;
    }

    /**
     * gpath holds title, pkg_name holds iconPath, def_app_Name holds displayName and description
     * holds path; keep this in step with the column indexes in queryIgnoreGroups.
     */
    private static ContentValues buildGroupValues(IgnoreRecord ignoreRecord) {
        ContentValues values = new ContentValues();
        values.put("gpath", ignoreRecord.title);
        values.put("pkg_name", ignoreRecord.iconPath);
        values.put("def_app_Name", ignoreRecord.displayName);
        values.put("description", ignoreRecord.path);
        values.put("timestamp", System.currentTimeMillis());
        return values;
    }

    public static void deleteIgnoreGroup(long groupId) {
        try {
            database.delete("IgnoreGroup", "_id = ?", new String[]{String.valueOf(groupId)});
        } catch (Exception ignored) {
        }
    }

    public static Set<String> getIgnoreFilePaths(long groupId) {
        return queryIgnoreFilePaths("select fpath from IgnoreFile where group_id = ?",
                String.valueOf(groupId));
    }

    /**
     * Junk types are stored by their toString() text, so String.valueOf here produces the same
     * text that insertIgnoreFiles writes.
     */
    public static Set<String> getIgnoreFilePathsByType(JunkType junkType) {
        return queryIgnoreFilePaths("select fpath from IgnoreFile where junktype = ?",
                String.valueOf(junkType));
    }

    /**
     * A set, so duplicate fpath rows collapse into one; on failure it returns whatever was read
     * before the exception.
     */
    private static Set<String> queryIgnoreFilePaths(String sql,String ...params){
        Set<String> paths = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql,params);
            while (cursor != null && cursor.moveToNext()){
                paths.add(cursor.getString(0));
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {}
        }
        return paths;
    }

    public static Set<JunkType> getIgnoreFileTypes(long groupId){
        Cursor cursor = null;
        // groupId is a long, so concatenating it puts only digits and an optional minus sign into
        // the SQL.
        String sql = "select junktype from IgnoreFile where group_id = " + groupId;
        Set<JunkType> junkTypes = new HashSet<>();
        try{
            cursor = database.rawQuery(sql,null);
            while (cursor != null && cursor.moveToNext()){
                // JunkType.valueOf throws for a stored name with no matching constant; the catch
                // then stops the loop and returns the types gathered so far.
                junkTypes.add(JunkType.valueOf(cursor.getString(0)));
            }
        }catch (Exception ignored){
        }finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {}
        }
        return junkTypes;
    }

    public static void insertIgnoreFiles(List<IgnoreItem> ignoreItems) {
        IgnoreItem[] all = ignoreItems.toArray(new IgnoreItem[0]);
        try {
            // All rows commit together: an exception before setTransactionSuccessful makes
            // endTransaction roll back every insert made in this call.
            database.beginTransaction();
            for (IgnoreItem item : CleanUtils.toList(all)) {
                ContentValues values = new ContentValues();
                values.put("fpath", item.path);
                values.put("junktype", item.junkType.toString());
                values.put("group_id", item.groupId);
                database.insert("IgnoreFile", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes only this group's rows whose junktype is among types; the group id is bound as an
     * argument, while CleanUtils.buildInClause builds the type filter into the clause text.
     */
    public static void deleteIgnoreFilesByType(long groupId, JunkType... types){
        try{
            String sql = "group_id = ? and " + CleanUtils.buildInClause("junktype",types);
            database.delete("IgnoreFile",sql,new String[]{String.valueOf(groupId)});
        }catch (Exception ignored){
        }
    }

    /**
     * Removes every file of the group but leaves the IgnoreGroup row itself.
     */
    public static void deleteIgnoreFiles(long groupId) {
        try {
            database.delete("IgnoreFile", "group_id = ?", new String[]{String.valueOf(groupId)});
        } catch (Exception ignored) {
        }
    }
}
