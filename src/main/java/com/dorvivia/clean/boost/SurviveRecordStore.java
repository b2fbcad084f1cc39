/*
 * Persists, in preferences, maps from package name to the time it was recorded, in two stores: one
 * for the battery saver scene and one shared by all other scenes. Each map is stored as one string
 * of name;time@ pairs, parsed afresh on every read and rewritten whole on every save. Callers
 * therefore change a map only through load, edit and save. purgeExpired drops old entries before
 * ProcessCleaner reads the keys, and CleanTaskRecorder adds new ones.
 */
package com.dorvivia.clean.boost;

import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 进程记录
 */

public final class SurviveRecordStore {

    private static SurviveRecordStore instance = null;

    private SurviveRecordStore() {
    }

    public static SurviveRecordStore getInstance() {
        if (instance == null) {
            instance = new SurviveRecordStore();
        }

        return instance;
    }

    /**
     * Serializes each entry as key;value@; for example, {a.b=1000} becomes a.b;1000@. A type other
     * than the two store keys writes nothing.
     */
    static void save(Map<String, Long> recordMap, int type) {
        StringBuilder record = new StringBuilder();
        for (Map.Entry<String, Long> entry : recordMap.entrySet()) {
            record.append(entry.getKey()).append(";").append(entry.getValue()).append("@");
        }

        if (type == StoreKey.BatterySave) {
            PreferenceHelper.getInstance().putString("survive_app_info_batter_save", record.toString());
        } else if (type == StoreKey.Boost) {
            PreferenceHelper.getInstance().putString("survive_app_info_boost", record.toString());
        }
    }

    /**
     * Stale keys are collected first and removed after the loop, since removing from the map while
     * iterating its entry set would throw. With now at 1,000,000, an entry at 800,000 is 200,000
     * ms old and exceeds 180,000, so it goes. An entry at 1,100,000 lies in the future and goes
     * too.
     */
    public static void purgeExpired(int type) {
        Map<String, Long> recordMap = loadRecords(toStoreKey(type));
        int totalCount = recordMap.size();
        Iterator<Map.Entry<String, Long>> iterator = recordMap.entrySet().iterator();
        List<String> needPurgeKeyList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            long interval = System.currentTimeMillis() - entry.getValue();
            // 超过三分钟或时间在将来的记录需要清除
            if (interval > 180000L
                    || System.currentTimeMillis() < entry.getValue()) {
                needPurgeKeyList.add(entry.getKey());
            }
        }

        for (String untrackedKey : needPurgeKeyList) {
            recordMap.remove(untrackedKey);
        }

        save(recordMap, toStoreKey(type));
        new StringBuilder("尝试清理掉过期的记录信息，总量:").append(totalCount).append("，共清理数量为:").append(needPurgeKeyList.size()).append(":").append(needPurgeKeyList);
    }

    /**
     * Returns the key set of a freshly loaded map, so changing it does not touch the stored data.
     */
    public static Set<String> getKeys(int type) {
        Map<String, Long> recordMap = loadRecords(toStoreKey(type));
        return recordMap.keySet();
    }

    /**
     * Pieces that do not split into exactly two parts are skipped. A non-numeric time makes
     * Long.parseLong throw, which is not caught here.
     */
    static Map<String, Long> loadRecords(int userType) {
        Map<String, Long> recordMap = new HashMap<>();
        String data = null;

        if (userType == StoreKey.BatterySave) {
            data = PreferenceHelper.getInstance().getString("survive_app_info_batter_save");
        } else if (userType == StoreKey.Boost) {
            data = PreferenceHelper.getInstance().getString("survive_app_info_boost");
        }

        if (data != null) {
            for (String record : data.split("@")) {
                if (record != null) {
                    String[] array = record.split(";");
                    if (array != null && array.length == 2) {
                        recordMap.put(array[0], Long.parseLong(array[1]));
                    }
                }
            }
        }

        return recordMap;
    }

    /**
     * Only Battery_Saver maps to BatterySave; every other value, including unknown scenes, maps to
     * Boost.
     */
    static int toStoreKey(int type) {
        if (type == CleanTaskRecorder.Scene.Battery_Saver) //省电用戶
        {
            return StoreKey.BatterySave;
        } else //普通用戶
        {
            return StoreKey.Boost;
        }
    }

    private static final class StoreKey {

        /**
         * 正常用戶
         */
        public static final int Boost = 1;

        /**
         * 省电用戶
         */
        public static final int BatterySave = 2;

        protected StoreKey() {
        }
    }
}
