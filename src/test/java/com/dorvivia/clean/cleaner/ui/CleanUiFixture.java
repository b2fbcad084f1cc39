package com.dorvivia.clean.cleaner.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;
import com.dorvivia.clean.cleaner.scan.optimize.JunkStatusChecker;
import com.dorvivia.clean.cleaner.service.CleanerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the junk screen tests: an empty external storage folder (the one the engine
 * keeps in its statics), files written there, and a main looper kept running while the screens'
 * worker threads talk to CleanerService.
 */
final class CleanUiFixture {

    /** The external storage root, emptied, with no scan results kept from earlier tests. */
    static File emptyStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("cleanui-sdcard"));
        Field field = CacheDatabase.class.getDeclaredField("storageRoot");
        field.setAccessible(true);
        File root = new File((String) field.get(null));
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
        for (JunkType type : JunkType.values()) {
            JunkStatusChecker.clearScanTime(type);
        }
        // another installed app, for the system-cache scan to ask about
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return Environment.getExternalStorageDirectory();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static File write(File root, String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Runs the main looper in 50 ms steps until the condition holds (or 30 s pass). A started
     * CleanerService is created as Android would, for the screen thread waiting on its bind.
     */
    static boolean runUntil(BooleanSupplier condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && CleanerService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(CleanerService.class, started).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets the clock run on for the given time (animations, delayed posts). */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
