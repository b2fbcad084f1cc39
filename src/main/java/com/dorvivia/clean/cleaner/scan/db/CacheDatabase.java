/*
 * Keeps scan results in a SQLite database that the static block copies from the asset
 * db/infosV5.db when the file is absent, or an empty in-memory database if that copy fails.
 * Queries build an IN clause from the status flags split out of a bitmask or from package names,
 * run it through queryRows and map each row to a ScanItem whose path is prefixed with the external
 * storage root. Saves write status and size back by row id in one transaction, and the Record
 * table keeps a time per JunkType. In safe mode the per-table queries other than Ad1 and download
 * delegate to ScanQuery, and writes are skipped. Exceptions are swallowed, leaving empty or
 * partial results.
 */
package com.dorvivia.clean.cleaner.scan.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.ScanItem;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.cleaner.scanutil.CleanWhitelist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描结果缓存类，实现扫描结果缓存读写操作。
 */
public final class CacheDatabase {
    /**
     * 等价于SQLite中如下语法<br>
     * <code>SELECT * FROM table where status in (flag1,flag2,....)</code>
     * 
     * @param status 状态值，所有状态标志按位或。
     */
    public static List<ScanItem> queryAd1ByStatus(int status) {
        // Selects rows whose status equals one of the single bits set in status; for status 5,
        // statusFlags gives 1 and 4. The column order _id,path,memo,status,size is what
        // adRowMapper reads by index, so the two must change together.
        String sql = "select _id,path,memo,status,size from Info_Ad1 where "
                + CleanUtils.buildInClauseFromList("status", statusFlags(status));
        return queryRows(sql, adRowMapper);
    }

    /**
     * 等价于SQLite中如下语法<br>
     * <code>SELECT * FROM table where status in (flag1,flag2,....)</code>
     * 
     * @param status 状态值，所有状态标志按位或。
     */
    public static List<ScanItem> queryAd2ByStatus(int status) {
        // In safe mode the status argument is ignored: ScanQuery returns the table's app-linked
        // paths with a sequence number as id, an appId and the path, but no status or size.
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTable("Info_Ad2");
        }
        return queryTableByStatus("Info_Ad2", status);
    }

    /**
     * 等价于SQLite中如下语法<br>
     * <code>SELECT * FROM table where status in (flag1,flag2,....)</code>
     * 
     * @param status 状态值，所有状态标志按位或。
     */
    public static List<ScanItem> queryAppCacheByStatus(int status) {
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTable("Info_AppCache");
        }
        return queryTableByStatus("Info_AppCache", status);
    }

    /**
     * 等价于SQLite中如下语法<br>
     * <code>SELECT * FROM table where status in (flag1,flag2,....)</code>
     * 
     * @param status 状态值，所有状态标志按位或。
     */
    public static List<ScanItem> queryAppDataByStatus(int status) {
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTable("Info_AppData");
        }
        return queryTableByStatus("Info_AppData", status);
    }

    /**
     * 等价于SQLite中如下语法<br>
     * <code>SELECT * FROM table where status in (flag1,flag2,....)</code>
     * 
     * @param status 状态值，所有状态标志按位或。
     */
    public static List<ScanItem> queryLogByStatus(int status) {
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTable("Info_Log");
        }
        return queryTableByStatus("Info_Log", status);
    }

    /**
     * 等价于SQLite中如下语法<br>
     * <code>SELECT * FROM table where status in (flag1,flag2,....)</code>
     * 
     * @param status 状态值，所有状态标志按位或。
     */
    public static List<ScanItem> queryTempFileByStatus(int status) {
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTable("Info_TempFile");
        }
        return queryTableByStatus("Info_TempFile", status);
    }

    /**
     * 等价于SQLite中如下语法<br>
     * <code>SELECT * FROM table where status in (flag1,flag2,....)</code>
     * 
     * @param status 状态值，所有状态标志按位或。
     */
    public static List<ScanItem> queryDownloadByStatus(int status) {
        // Unlike the tables above, Info_DownLoad is read from this database in safe mode too. Its
        // four columns have no memo or appid, matching downloadRowMapper's indexes, and distinct
        // drops rows that repeat all four values.
        String sql = "select distinct _id,path,status,size from Info_DownLoad where "
                + CleanUtils.buildInClauseFromList("status", statusFlags(status));
        return queryRows(sql, downloadRowMapper);
    }

    private static List<ScanItem> queryTableByStatus(String tableName, int status) {
        // Shared by the Ad2, AppCache, AppData, Log and TempFile status queries; the column order
        // _id,path,appid,status,size is what appRowMapper reads by index.
        String sql = "select _id,path,appid,status,size from "
                + tableName + " where "
                + CleanUtils.buildInClauseFromList("status", statusFlags(status));
        return queryRows(sql, appRowMapper);
    }

    // 拆分出status中被置位的各个标志
    private static List<Integer> statusFlags(int status) {
        // Tests the seven bits 1 to 64 in ascending order; higher bits are dropped and status 0
        // gives an empty list. Example: status 74 (64 + 8 + 2) yields 2, 8 and 64.
        List<Integer> statusFlags = new ArrayList<Integer>();
        List<Integer> baseFlags = Arrays.asList(1, 2, 4, 8, 16, 32, 64);
        for (int flag : baseFlags) {
            if ((flag & status) == flag) {
                statusFlags.add(flag);
            }
        }
        return statusFlags;
    }

    private static List<ScanItem> queryRows(String sql, RowMapper adRowMapper) {
        // Any exception, such as a missing table in the in-memory fallback database, ends the loop
        // and is swallowed, so the caller gets the rows mapped so far, possibly none. The mapper
        // passed in must read columns in the order the SQL selects them.
        List<ScanItem> items = new ArrayList<ScanItem>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                items.add(adRowMapper.mapRow(cursor));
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
        return items;
    }

    /**
     * 等价于<code>select <br>
     * id,path,appid,status,size <br>
     * from table where packagename in (packages...)
     * </code>
     * 
     * @param packageName 包名
     */
    public static List<ScanItem> queryAd2ByPackage(String packageName) {
        // In safe mode ScanQuery returns each path of the package together with other apps' rows
        // on the same path; otherwise only this table's rows whose joined App row has a matching
        // packagename are mapped, with status and size.
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTableByPackages("Info_Ad2", packageName);
        }
        return queryTableByPackages("Info_Ad2", packageName);
    }

    /**
     * 等价于<code>select <br>
     * id,path,appid,status,size <br>
     * from table where packagename in (packages...)
     * </code>
     * 
     * @param packageName 包名
     */
    public static List<ScanItem> queryAppCacheByPackage(String packageName) {
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTableByPackages("Info_AppCache", packageName);
        }
        return queryTableByPackages("Info_AppCache", packageName);
    }

    /**
     * 等价于<code>select <br>
     * id,path,appid,status,size <br>
     * from table where packagename in (packages...)
     * </code>
     * 
     * @param packageName 包名
     */
    public static List<ScanItem> queryAppDataByPackage(String packageName) {
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTableByPackages("Info_AppData", packageName);
        }
        return queryTableByPackages("Info_AppData", packageName);
    }

    /**
     * 等价于<code>select <br>
     * id,path,appid,status,size <br>
     * from table where packagename in (packages...)
     * </code>
     * 
     * @param packageName 包名
     */
    public static List<ScanItem> queryLogByPackage(String packageName) {
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTableByPackages("Info_Log", packageName);
        }
        return queryTableByPackages("Info_Log", packageName);
    }

    /**
     * 等价于<code>select <br>
     * id,path,appid,status,size <br>
     * from table where packagename in (packages...)
     * </code>
     * 
     * @param packageName 包名
     */
    public static List<ScanItem> queryTempFileByPackage(String packageName) {
        if (CleanWhitelist.isSafeMode()) {
            return ScanQuery.queryTableByPackages("Info_TempFile", packageName);
        }
        return queryTableByPackages("Info_TempFile", packageName);
    }

    private static List<ScanItem> queryTableByPackages(String tableName, String... packageNames) {
        // The table's _id is qualified because App, joined on appid = App._id, has its own _id
        // column. packageNames becomes an IN list, though the public callers pass one name.
        String sql = "select " + tableName + "._id,path,appid,status,size from "
                + tableName + ",App where "
                + tableName + ".appid = App._id and  "
                + CleanUtils.buildInClauseFromList("packagename", Arrays.asList(packageNames));
        return queryRows(sql, appRowMapper);
    }

    /**
     * 从数据库中获取所有AppEntry数据。
     *
     * @return 所有AppEntry数据
     */
    public static Map<String, AppEntry> loadAppEntries() {
        return queryAppEntries(QUERY_ALL, new String[0]);
    }

    /**
     * 根据给定的appIds从数据库中加载AppEntry
     *
     * @return 给定appIds对应的AppEntry列表
     */
    public static Map<String, AppEntry> loadAppEntriesById(String... appIds) {
        return queryAppEntries(QUERY_BY_ID, appIds);
    }

    /**
     * 根据给定的packageNames从数据库中加载AppEntry
     *
     * @return 给定packageNames对应的AppEntry列表
     */
    public static Map<String, AppEntry> loadAppEntriesByPackage(String... packageNames) {
        return queryAppEntries(QUERY_BY_PACKAGE, packageNames);
    }

    private static Map<String, AppEntry> queryAppEntries(int mode, String... args) {
        // Starts from the unfiltered join; any mode other than QUERY_BY_ID or QUERY_BY_PACKAGE
        // keeps it, so loadAppEntries' empty array is never used.
        String sql = "select appid,packagename,name from App,AppName "
                + "where AppName.appid = App._id";
        if (mode == QUERY_BY_ID) {
            sql = "select appid,packagename,name from App,AppName "
                    + "where AppName.appid = App._id and "
                    + CleanUtils.buildInClauseFromList("App._id", Arrays.asList(args));
        } else if (mode == QUERY_BY_PACKAGE) {
            sql = "select appid,packagename,name from App,AppName "
                    + "where AppName.appid = App._id and "
                    + CleanUtils.buildInClauseFromList("App.packagename", Arrays.asList(args));
        }

        Cursor cursor = null;
        Map<String, AppEntry> appEntries = new HashMap<String, AppEntry>();
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                // Keyed by appid, so when an app has several AppName rows each later row replaces
                // the earlier one and only the last name read is kept.
                appEntries.put(cursor.getString(0), new AppEntry(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2)));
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
        return appEntries;
    }

    private static final int QUERY_ALL = 0x00;
    private static final int QUERY_BY_ID = 0x01;
    private static final int QUERY_BY_PACKAGE = 0x02;

    /**
     * Reads _id,path,memo,status,size by position; the id becomes a string and the stored path is
     * appended to storageRoot with no separator, so a stored /a/b under root R gives R/a/b.
     */
    private static RowMapper adRowMapper = new RowMapper() {
        @Override
        public ScanItem mapRow(Cursor cursor) {
            ScanItem item = new ScanItem();
            item.id = "" + cursor.getInt(0);
            item.content = storageRoot + cursor.getString(1);
            item.description = cursor.getString(2);

            item.status = cursor.getInt(3);
            item.foundSize = cursor.getLong(4);
            return item;
        }
    };

    /**
     * Same as adRowMapper except that column 2 is appid, filling appId instead of description.
     */
    private static RowMapper appRowMapper = new RowMapper() {
        @Override
        public ScanItem mapRow(Cursor cursor) {
            ScanItem item = new ScanItem();
            item.id = "" + cursor.getInt(0);
            item.content = storageRoot + cursor.getString(1);
            item.appId = cursor.getString(2);

            item.status = cursor.getInt(3);
            item.foundSize = cursor.getLong(4);
            return item;
        }
    };

    /**
     * Reads _id,path,status,size, so status and size sit one position earlier than in the other
     * mappers, and the item gets no appId or description.
     */
    private static RowMapper downloadRowMapper = new RowMapper() {
        @Override
        public ScanItem mapRow(Cursor cursor) {
            ScanItem item = new ScanItem();
            item.id = "" + cursor.getInt(0);
            item.content = storageRoot + cursor.getString(1);
            item.status = cursor.getInt(2);
            item.foundSize = cursor.getLong(3);
            return item;
        }
    };

    private static interface RowMapper {
        ScanItem mapRow(Cursor cursor);
    }

    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Public so ScanQuery can take the same handle. Static initializers run in text order, so this
     * null assignment comes first and the static block's assignment is kept; placed below the
     * block it would reset the handle to null.
     */
    public static SQLiteDatabase database = null;
    // 首次使用时从assets复制数据库，并删除旧版本的数据库文件
    static {
        // DB_PATH is the directory holding the app's databases, with a trailing slash, and
        // DATABASE_NAME ends up as the full path of infosV5.db inside it.
        String DATABASE_NAME = App.getInstance().getDatabasePath("infosV5.db").getParent() + "/";
        String DB_PATH = DATABASE_NAME;
        DATABASE_NAME += "infosV5.db";
        boolean copyFailed = false;
        // FileOutputStream does not create missing parent directories, so on a fresh install the
        // copy below would fail without this mkdirs.
        if (!new File(DB_PATH).exists()) {
            new File(DB_PATH).mkdirs();
        }
        // An existing file is opened as is, so statuses and record times written earlier survive
        // restarts and the asset is not copied again.
        if (!new File(DATABASE_NAME).exists()) {

            InputStream input = null;
            FileOutputStream output = null;
            try {
                new File(DATABASE_NAME).createNewFile();

                input = App.getInstance().getAssets().open("db/infosV5.db");
                output = new FileOutputStream(DATABASE_NAME);
                byte[] buffere = new byte[1024];
                int length = 0;
                // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                while ((length = input.read(buffere)) > 0) {
                    output.write(buffere, 0, length);
                }

            } catch (Exception e) {
                // Deleting the partial file lets the next process start see no file and retry the
                // copy; this run uses the in-memory fallback below.
                copyFailed = true;
                new File(DATABASE_NAME).delete();
            } finally {
                try {
                    input.close();
                    output.close();
                } catch (Exception e) {
                }
            }

            // Runs only when a copy was attempted, even a failed one, and deletes every file in
            // the directory whose name contains infosV except infosV5.db itself; a null listing
            // throws here and is ignored.
            try {
                File[] files = new File(DB_PATH).listFiles();
                for (File file : files) {
                    if (file.getName().contains("infosV") && !file.getName().equals("infosV5.db")) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
            }
        }

        // SQLiteDatabase.create(null) gives an in-memory database with no tables, so after a
        // failed copy every query catches an error and returns empty results, and updates fail
        // silently.
        database = copyFailed ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME,
                null);
    }

    public static void saveAd1(List<ScanItem> items) {
        // Nothing is written in safe mode; items built by ScanQuery carry sequence numbers rather
        // than table _id values, so an update keyed on id would change unrelated rows.
        if (!CleanWhitelist.isSafeMode()) {
            updateItems(items, "Info_Ad1");
        }
    }

    public static void saveAd2(List<ScanItem> items) {
        if (!CleanWhitelist.isSafeMode()) {
            updateItems(items, "Info_Ad2");
        }
    }

    public static void saveLog(List<ScanItem> items) {
        if (!CleanWhitelist.isSafeMode()) {
            updateItems(items, "Info_Log");
        }
    }

    public static void saveAppCache(List<ScanItem> items) {
        if (!CleanWhitelist.isSafeMode()) {
            updateItems(items, "Info_AppCache");
        }
    }

    public static void saveTempFile(List<ScanItem> items) {
        if (!CleanWhitelist.isSafeMode()) {
            updateItems(items, "Info_TempFile");
        }
    }

    public static void saveAppData(List<ScanItem> items) {
        if (!CleanWhitelist.isSafeMode()) {
            updateItems(items, "Info_AppData");
        }
    }

    public static void saveDownload(List<ScanItem> items) {
        if (!CleanWhitelist.isSafeMode()) {
            updateItems(items, "Info_DownLoad");
        }
    }

    private static void updateItems(List<ScanItem> items, String table) {
        // The bind array below supplies status, size and id in placeholder order; an id with no
        // matching row changes nothing.
        String sql = "update " + table + " set status= ? ,size= ? where _id = ?";
        try {
            // All updates share one transaction: an exception skips setTransactionSuccessful, so
            // endTransaction rolls back every update of this call, not just the failing one.
            database.beginTransaction();
            for (ScanItem item : CleanUtils.nullToEmpty(items)) {
                database.execSQL(sql, new Object[] {
                        item.status,
                        item.foundSize, item.id
                });
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
    }

    public static void saveRecordTime(Long time, JunkType... types) {
        // JunkType values are bound as objects, and loadRecordTimes turns the stored type back
        // with JunkType.valueOf, so the stored text must be the constant's name. Types with no
        // Record row get no row inserted.
        if (!CleanWhitelist.isSafeMode()) {
            database.beginTransaction();
            try {
                for (JunkType type : CleanUtils.toList(types)) {
                    database.execSQL("update Record set recordtime= ? where type = ?",
                            new Object[] {
                                    time, type
                            });
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }

    public static Map<JunkType, Long> loadRecordTimes(
            JunkType... types) {
        // Types with no Record row are absent from the map rather than mapped to 0.
        if (!CleanWhitelist.isSafeMode()) {
            String sql = "select type,recordtime from Record where "
                    + CleanUtils.buildInClauseFromList("type", Arrays.asList(types));
            Cursor cursor = null;
            Map<JunkType, Long> result = new HashMap<JunkType, Long>();
            try {
                cursor = database.rawQuery(sql, null);
                while (cursor != null && cursor.moveToNext()) {
                    // JunkType.valueOf throws for a stored type naming no constant; the catch then
                    // stops reading, so the map keeps only rows read before it.
                    result.put(JunkType.valueOf(cursor.getString(0)), cursor.getLong(1));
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
            return result;
        }
        return new HashMap<JunkType, Long>();
    }
}
