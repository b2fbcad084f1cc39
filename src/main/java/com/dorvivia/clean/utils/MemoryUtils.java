/*
 * Reports the device's total and available memory in bytes, with a null context falling back to
 * the application context from App.getInstance(). Above API 15, total memory comes from
 * ActivityManager.MemoryInfo.totalMem; on older versions it comes from the first line of
 * /proc/meminfo. Available memory always comes from MemoryInfo.availMem.
 */
package com.dorvivia.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dorvivia.clean.App;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory utils.
 */
public final class MemoryUtils {

    /**
     * Returns total memory of current device.
     */
    public static long getTotalMemory(Context context) {
        if (null == context) {
            context = App.getInstance().getApplicationContext();
        }
        // MemoryInfo.totalMem exists only from API 16, hence the strict greater-than check against
        // ICE_CREAM_SANDWICH_MR1 (API 15).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memInfo);
            return memInfo.totalMem;
        } else {
            return readTotalMemoryFromFile();
        }
    }

    /**
     * Returns available memory of current device.
     */
    public static long getAvailableMemory(Context context) {
        if (null == context) {
            context = App.getInstance().getApplicationContext();
        }
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    private static long readTotalMemoryFromFile() {
        long total = 0l;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String firstLine = reader.readLine();//meminfo
            if (firstLine != null) {
                // A line like "MemTotal: 2048 kB" splits into "MemTotal:", "2048" and "kB", so
                // ret[1] is the kilobyte count.
                String[] ret = firstLine.split("\\s+");
                if (ret != null && ret.length >= 2) {
                    for (String s : ret) {
                        Log.i(firstLine, s + "\t");
                    }
                    Integer.valueOf(ret[1]).intValue();
                    for (String s : ret) {
                        Log.i(firstLine, s + "\t");
                    }
                    // Multiplying by 1024L makes the product a long, so 2048 kB gives 2097152
                    // bytes and large counts do not overflow an int.
                    total = Integer.valueOf(ret[1]).intValue() * 1024L;
                }
            }
            reader.close();
        } catch (IOException e) {
            // An I/O failure returns -1, while a null first line or fewer than two tokens leaves
            // the result at 0.
            total = -1l;
        }
        return total;
    }
}
