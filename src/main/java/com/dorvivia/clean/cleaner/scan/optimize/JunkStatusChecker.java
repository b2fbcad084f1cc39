/*
 * Reports whether a junk type was scanned within the last minute, using the record time that
 * CacheDatabase holds for it. clearScanTime writes a zero time, so the next check reports the type
 * as stale.
 */
package com.dorvivia.clean.cleaner.scan.optimize;

import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;

import java.util.Map;

/**
 * 判定某项 在指定的时间周期内数据是否需要更新
 */
public final class JunkStatusChecker {
    /**
     * 判断该类型是否在一分钟内记录过扫描时间
     *
     * @param junkType 扫描数据类型
     * @return 一分钟内是否已记录
     */
    public static boolean isScannedRecently(JunkType junkType) {
        boolean recent = true;
        try {
            long lastTime;
            Map loadRecordTimes = CacheDatabase.loadRecordTimes(new JunkType[]{junkType});
            if (loadRecordTimes.containsKey(junkType)) {
                lastTime = ((Long) loadRecordTimes.get(junkType)).longValue();
            } else {
                lastTime = 0;
            }
            // A missing record gives 0, which is always far more than 60000 ms in the past. A
            // stored time later than now also counts as not recent. Example: stored 1000 and now
            // 50000 gives 49000, which is under 60000, so recent stays true.
            if (System.currentTimeMillis() <= lastTime || System.currentTimeMillis() - lastTime >= 60000) {
                recent = false;
            }
            return recent;
        } catch (Exception e) {
            // Any failure while loading the records is treated as not recent.
            return false;
        }
    }

    public static void clearScanTime(JunkType junkType) {
        CacheDatabase.saveRecordTime(Long.valueOf(0), junkType);
    }
}
