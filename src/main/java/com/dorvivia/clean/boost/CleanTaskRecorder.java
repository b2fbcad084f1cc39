/*
 * Records when an app was handled, per scene, in the store kept by SurviveRecordStore, so that
 * ProcessCleaner.scanTasks skips that package until its record expires. recordTasks forwards each
 * task's package name to recordPackages. recordPackages loads the scene's map, adds the first name
 * with the current time if it is not already there, and writes the whole map back.
 */
package com.dorvivia.clean.boost;

import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;

import java.util.Collection;
import java.util.Map;

/**
 * 记录处理过的应用包名及时间
 */

public final class CleanTaskRecorder {

    private static CleanTaskRecorder instance = null;

    private boolean enabled = true;

    private CleanTaskRecorder() {
    }

    public static CleanTaskRecorder getInstance() {
        if (instance == null) {
            instance = new CleanTaskRecorder();
        }

        return instance;
    }

    public final void recordTasks(int scene, AppTaskInfo... tasks) {
        Collection<AppTaskInfo> taskList = CleanUtils.toList(tasks);
        for (AppTaskInfo appTaskInfo : taskList) {
            recordPackages(scene, appTaskInfo.packageName);
        }
    }

    /**
     * Only packages[0] is used, so an empty array throws. An existing entry keeps its first
     * timestamp, so repeated calls do not extend its lifetime.
     */
    public final void recordPackages(int scene, String... packages) {
        if (enabled) {
            SurviveRecordStore.getInstance();
            Map<String, Long> records = SurviveRecordStore.loadRecords(SurviveRecordStore.toStoreKey(scene));
            // 只记录第一个包名
            String packageName = packages[0];
            if (packageName != null && !records.containsKey(packageName)) {
                records.put(packageName, System.currentTimeMillis());
            }
            SurviveRecordStore.save(records, SurviveRecordStore.toStoreKey(scene));
        }
    }

    public static final class Scene {

        public static final int Boost = 1;

        public static final int Clean_Recycle = 2;

        /**
         * 省电
         */
        public static final int Battery_Saver = 3;

        /**
         * 智能清理
         */
        public static final int SmartClean = 4;

        /**
         * 火箭
         */
        public static final int Boost_Rocket = 5;

        protected Scene() {
        }
    }
}
