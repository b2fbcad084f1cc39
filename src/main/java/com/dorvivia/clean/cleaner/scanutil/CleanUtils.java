/*
 * Static helpers for the cleaner: file extensions, null-tolerant collection checks, SQL IN
 * clauses, timestamp formatting, package size and name lookups, and a blocking battery read. The
 * only class state is the flag that formatTimestamp reads.
 */
package com.dorvivia.clean.cleaner.scanutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.AppPackageManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class CleanUtils {

    private static boolean useSystemTimeFormat = true;

    // Returns the text after the last dot. Directories, names without a dot and names starting
    // with a dot give "": "a.tar.gz" gives "gz", while ".nomedia" and "notes" give "". "a." also
    // gives "", because split drops trailing empty parts.
    public static String getFileExtension(File file) {
        if (file.isDirectory()) {
            return "";
        }
        String[] parts = file.getName().split("\\.");
        if (parts.length > 1) {
            if ("".equals(parts[0])) {
                return "";
            } else {
                return parts[parts.length - 1];
            }
        }
        return "";
    }

    public static Object getFirstElement(Object object) {
        return ((Object[]) object)[0];
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmptyCollection(Collection<?> collection) {
        return !isEmptyCollection(collection);
    }

    public static <T> Collection<T> nullToEmpty(Collection<T> collection) {
        return collection == null ? new ArrayList<T>() : collection;
    }

    public static <T> List<T> toList(T[] ts) {
        // Arrays.asList wraps the array, so the list is fixed-size and writes through to ts; a
        // null array gives a new, modifiable ArrayList.
        return ts == null ? new ArrayList<T>() : Arrays.asList(ts);
    }

    // Joins the toString values with separator between them: [1, 2, 3] with "," gives "1,2,3".
    private static <T> String joinWithSeparator(List<T> objects, CharSequence separator) {
        String result = "";
        if (objects == null || objects.isEmpty()) {
            return result;
        } else if (objects.size() == 1) {
            return objects.get(0).toString();
        }

        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        for (T object : objects) {
            stringBuilder.append(object.toString());
            i++;
            if (i != objects.size()) {
                stringBuilder.append(separator);
            }
        }
        return stringBuilder.toString();
    }

    public static <T> String buildInClause(String column, T... objects) {
        return buildInClauseFromList(column, Arrays.asList(objects));
    }

    public static <T> String buildInClauseFromList(String column, List<T> objects) {
        if (isEmptyCollection(objects)) {
            // An empty or null list yields a condition that matches no row, so callers get valid
            // SQL either way.
            return " 1 = 2";
        }

        // The first element alone decides the form. Integer or Long values go in unquoted, as "id
        // IN (1,2)"; anything else is quoted, as "name IN ('a','b''c')" for a and b'c.
        if (objects.get(0) instanceof Integer || objects.get(0) instanceof Long) {
            return column + " IN (" + joinWithSeparator(objects, ",") + ")";
        }
        // Escape single quotes so values cannot break out of the SQL string literals
        List<String> escaped = new ArrayList<>();
        for (T object : objects) {
            escaped.add(object.toString().replace("'", "''"));
        }
        return column + " IN ('" + joinWithSeparator(escaped, "','") + "')";
    }


    public static String formatTimestamp(Context context, long timestamp) {
        Date date = new Date(timestamp);
        // The 12-hour pattern with an AM/PM marker is used only when the flag is set and the
        // device is not set to 24-hour time.
        String format = useSystemTimeFormat && !DateFormat.is24HourFormat(context) ? "yyyy-MM-dd hh:mm:ss aa" : "yyyy-MM-dd HH:mm:ss";
        // A new SimpleDateFormat is built on each call, so no instance is shared between threads;
        // it uses the default locale and time zone.
        return new SimpleDateFormat(format).format(date);
    }

    public static long getPackageSize(String packageName) {
        try {
            AppPackageManager pm = new AppPackageManager(App.getInstance());
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The size in bytes of the APK at sourceDir; -1 when the package is not installed.
            return new java.io.File(info.sourceDir).length();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return -1;
    }

    public static Set<String> getOtherPackageNames() {
        final Set<String> strings = new HashSet<>();
        try {
            AppPackageManager pm = new AppPackageManager(App.getInstance());
            // Collects every installed package name except this app's own; an exception returns
            // whatever was collected so far.
            for (ApplicationInfo applicationInfo : CleanUtils.nullToEmpty(pm.getInstalledApplications(0))) {
                final String selfPackageName = App.getInstance().getPackageName();
                if (!applicationInfo.packageName.equals(selfPackageName)) {
                    strings.add(applicationInfo.packageName);
                }
            }
        } catch (Exception ignored) {
        }
        return strings;
    }

    public static int getBatteryLevel(Context context) {
        // Each call keeps its own reading so that a late receiver cannot affect a later call. -1
        // means no reading yet.
        final AtomicInteger reading = new AtomicInteger(-1);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // Scales to a percentage: level 45 with scale 50 gives 90.
                    int level = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
                    reading.set(level);
                    try {
                        context.unregisterReceiver(this);
                    } catch (Exception ignored) {
                    }
                }
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Polls up to 10 times at 300 ms, so the call blocks its thread for about 3 seconds at
        // most and returns -1 if no broadcast arrived.
        for (int i = 0; i < 10; i++) {
            if (reading.get() != -1) {
                break;
            }

            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        }
        return reading.get();
    }
}
