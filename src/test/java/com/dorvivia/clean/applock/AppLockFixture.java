package com.dorvivia.clean.applock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockDao;
import com.dorvivia.clean.applock.lock.LockDbHelper;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.parser.LockHelper;
import com.dorvivia.clean.applock.parser.PackageScanner;
import com.dorvivia.clean.applock.parser.dependency.DatabaseHelper;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the app-lock tests: fresh singletons, fake apps, drawing on the 3x3 grid. */
final class AppLockFixture {
    static final String CHAT = "com.example.chat";
    static final String BANK = "com.example.bank";

    /** The app's singletons outlive a Robolectric test; each test starts them afresh. */
    static void reset() {
        LockDbHelper helper = new LockDbHelper(App.getInstance(), "app_lock.db");
        ReflectionHelpers.setStaticField(LockDao.class, "helper", helper);
        ReflectionHelpers.setStaticField(LockDao.class, "database", helper.getWritableDatabase());
        ReflectionHelpers.setStaticField(LockManager.class, "lockedPackages", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        LockHelper.instance = null;
        PackageScanner.instance = null;
        installApp(CHAT, "Chat");
        installApp(BANK, "Bank");
    }

    static void installApp(String packageName, String label) {
        Context context = App.getInstance();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
        Intent launcher = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    /** Base64 of the SHA-1 of the row-major cell indexes: what the stored key must be. */
    static String hash(int... cells) throws Exception {
        byte[] bytes = new byte[cells.length];
        for (int i = 0; i < cells.length; i++) {
            bytes[i] = (byte) cells[i];
        }
        return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes), Base64.NO_WRAP);
    }

    static String storedKey() {
        return PreferenceHelper.getInstance().getString("app_lock_key", "");
    }

    /** Drags a finger over the cells (row-major indexes 0..8) and lifts it. */
    static void draw(CustomPatternView view, int... cells) {
        draw(view, -1, cells);
    }

    /** As draw, but the main looper runs this long between the touches, as it does on a device. */
    static void drawByHand(CustomPatternView view, int... cells) {
        draw(view, 16, cells);
    }

    private static void draw(CustomPatternView view, long idleMillis, int... cells) {
        if (view.getWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
            view.layout(0, 0, 300, 300);
        }
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, t, action, cells[i]);
            if (idleMillis >= 0) {
                idle(idleMillis);
            }
        }
        touch(view, t, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static void touch(CustomPatternView view, long downTime, int action, int cell) {
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        float x = view.getPaddingLeft() + w * (cell % 3 + 0.5f);
        float y = view.getPaddingTop() + h * (cell / 3 + 0.5f);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The overlay windows on screen (activity windows left out). */
    static List<View> windows() {
        WindowManager manager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(manager);
        List<View> overlays = new ArrayList<>();
        for (View view : shadow.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** Names of the services started since the last call. */
    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(App.getInstance()).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Runs the main looper, 50 ms of clock at a time, and lets worker threads run until the
     * condition holds (for at most 30 s of real time).
     */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; ) {
            idle(50);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private AppLockFixture() {
    }
}
