package com.dorvivia.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.clean.boost.RunningApps;
import com.dorvivia.clean.network.standin.ApisStandInServer;
import com.taltevel.ads.internal.config.ApiUrlPicker;
import com.taltevel.ads.standin.StandInAdServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's start on its host (Robolectric): the manifest's App, then the launcher activity, or the one
 * named by -Dactivity=...; writes target/screens/<Activity>.png and prints the texts on screen.
 * Run: mvn test -Dtest=StartScreen [-Dactivity=com.dorvivia.clean.boost.ui.BoostActivity]
 * The host's screen is a phone's: 360 x 640 dp at xhdpi; two other apps run on it. The host follows the
 * activities the app starts and pictures the last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {RunningApps.ShadowAndroidProcesses.class, RunningApps.ShadowMemoryActivityManager.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    /** The app's and the ad SDK's servers: the local stand-ins, pointed at by their settings. */
    @BeforeClass
    public static void startServers() throws Exception {
        ApisStandInServer.start();
        System.setProperty(ApiUrlPicker.SERVER_PROPERTY, StandInAdServer.start(new File("stubs/ad-server.json")).baseUrl());
    }

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The host device: about 64 GB of storage (a quarter free) and 4 GB of memory (a quarter free).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16000000, 4000000, 4000000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        RunningApps.run("com.example.game", 10101, 4001, 180 * 1024);
        RunningApps.run("com.example.music", 10102, 4002, 95 * 1024);
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                System.out.println("App started; the manifest has no launcher activity yet");
                return;
            }
            name = found.get(0).activityInfo.name;
        }
        intent = new Intent().setClassName(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // For a few seconds the host runs the main looper and creates each service the app starts.
        Map<String, ServiceController<?>> services = new HashMap<>();
        int startId = 0;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent started;
            while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
                String service = started.getComponent().getClassName();
                if (services.containsKey(service)) {
                    services.get(service).withIntent(started).startCommand(0, ++startId);
                } else {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(service);
                    services.put(service, Robolectric.buildService(type, started).create().startCommand(0, ++startId));
                }
            }
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                name = next.getComponent().getClassName();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(name);
                cls = nextClass;
                activity = Robolectric.buildActivity(cls, next).setup().visible().get();
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + name + " written to " + png);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
