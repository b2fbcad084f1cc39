/*
 * Builds ScanItems from the app-linked paths of one cache table, joined to App on appid, for
 * CacheDatabase's safe-mode queries. Rows are grouped by full path, and each kept path becomes one
 * item with a fresh sequence id, one of its apps' appId and the path, but no status or size. A
 * path is dropped if any package linked to it is in CleanUtils.getOtherPackageNames.
 */
package com.dorvivia.clean.cleaner.scan.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.cleaner.scan.ScanItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库查询简化类，通过<code>appid,packagename,path</code>三个字段生成ScanItem数据。
 */
public final class ScanQuery {
    /**
     * Reading CacheDatabase.database runs that class's static block first, so the handle is
     * already open; it is copied once, so a later reassignment there is not seen here.
     */
    private static SQLiteDatabase database = CacheDatabase.database;
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 等价于<code>select <br>
     * appid,packagename,path <br>
     * from table, App where table.appid = App._id
     * </code>
     * 
     * @param tableName 表名
     */
    public static List<ScanItem> queryTable(String tableName) {
        String sql = "select appid,packagename,path "
                + "from " + tableName + " , App "
                + "where " + tableName + ".appid = App._id";
        return queryItems(sql);
    }

    /**
     * 等价于<code>select <br>
     * appid,packagename,path <br>
     * from table, App where path in (给定包名对应的path...)
     * </code>
     * 
     * 返回给定包名中任意一个所关联的路径。
     * 
     * @param tableName 表名
     */
    public static List<ScanItem> queryTableByPackages(String tableName, String... packageNames) {
        // The inner query collects the given packages' paths, the outer one every row on those
        // paths, whatever app owns it. Example: if A and B share /x and the call names A, both
        // rows return, and queryItems drops /x when B is among the other package names.
        String sql = "select appid,packagename,path "
                + "from " + tableName + " , App "
                + "where " + tableName + ".appid = App._id and "
                + CleanUtils.buildInClauseFromList("path", queryPaths("select path "
                        + "from " + tableName + ",App "
                        + "where " + tableName + ".appid = App._id and  "
                        + CleanUtils.buildInClauseFromList("packagename", Arrays.asList(packageNames))));
        return queryItems(sql);
    }

    /**
     * Returns stored paths without the storage root, since they feed an IN clause on the raw path
     * column.
     */
    private static List<String> queryPaths(String sql) {
        Cursor cursor = null;
        List<String> paths = new ArrayList<String>();
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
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
        return paths;
    }

    private static List<ScanItem> queryItems(String sql) {
        Cursor cursor = null;
        Map<String, Set<AppEntry>> appEntryByPath = new HashMap<String, Set<AppEntry>>();
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String appId = cursor.getString(0);
                String packageName = cursor.getString(1);
                String path = storageRoot + cursor.getString(2);

                if (!appEntryByPath.containsKey(path)) {
                    appEntryByPath.put(path, new HashSet<AppEntry>());
                }

                appEntryByPath.get(path).add(new AppEntry(appId, packageName, ""));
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

        Set<String> backupApps = CleanUtils.getOtherPackageNames();

        List<ScanItem> items = new ArrayList<ScanItem>();
        // Ids count from 1 on each call in HashMap iteration order, so they match no table _id and
        // can differ between calls.
        int id = 0;
        for (Map.Entry<String, Set<AppEntry>> entry : appEntryByPath.entrySet()) {
            // 路径关联的任一包名在backupApps中时跳过此路径
            boolean contain = false;
            for (AppEntry appEntry : entry.getValue()) {
                if (backupApps.contains(appEntry.packageName)) {
                    contain = true;
                    break;
                }
            }
            if (!contain && entry.getValue().size() > 0) {
                ScanItem item = new ScanItem();
                item.id = (++id) + "";
                // AppEntry has no equals of its own, so the set holds one entry per row and the
                // appId is whichever the HashSet yields first, any of the path's apps.
                item.appId = entry.getValue().iterator().next().appId;
                item.content = entry.getKey();
                items.add(item);
            }
        }

        return items;
    }
}
