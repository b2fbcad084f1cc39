package com.dorvivia.clean.cleaner;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.dorvivia.clean.cleaner.aidl.ICleanerService;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;
import com.dorvivia.clean.cleaner.scan.optimize.JunkStatusChecker;
import com.dorvivia.clean.cleaner.service.CleanServiceManager;
import com.dorvivia.clean.cleaner.service.CleanerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the engine tests: the external storage folder the engine keeps in its static
 * fields, files written there, and calls made off the main thread the way the
 * screens make them while the main looper keeps running.
 */
final class EngineFixture {
    private static Path storage;

    static File storageRoot() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("engine-sdcard");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // CacheDatabase keeps the root it saw when first used (a static), perhaps by an earlier test
        Field field = CacheDatabase.class.getDeclaredField("storageRoot");
        field.setAccessible(true);
        File root = new File((String) field.get(null));
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return Environment.getExternalStorageDirectory();
    }

    static File write(File root, String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Another installed app, so the system-cache scan has a package to ask about. */
    static void installOtherApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Earlier scans in this run must not make the next one reuse their results. */
    static void forgetScanTimes() {
        for (JunkType type : JunkType.values()) {
            JunkStatusChecker.clearScanTime(type);
        }
    }

    /**
     * getCleanService() starts CleanerService and waits for its bind; here the started service is
     * created as Android would, while the caller waits on its worker thread.
     */
    static ICleanerService connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FutureTask<ICleanerService> task = new FutureTask<>(() -> CleanServiceManager.getInstance().getCleanService());
        new Thread(task).start();
        long end = System.currentTimeMillis() + 15000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                Robolectric.buildService(CleanerService.class, started).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return task.get(1, TimeUnit.SECONDS);
    }
}
