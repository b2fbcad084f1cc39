/*
 * Checks the overlay that the watchdog service shows over a locked app. A test puts a package in
 * the foreground by adding a usage event, creates the service, and waits for exactly one overlay
 * window. Events are added on the watchdog's own looper thread while it runs, or on the test
 * thread otherwise. Drawing the stored pattern, by fixture call or by hand, removes the overlay,
 * and so does a screen-off broadcast. A wrong pattern or an unlocked app leaves nothing new; a
 * second locked app gets a new overlay that takes the first one's place. The lockOver and
 * moveToForeground helpers and PATTERN are also used by ForgotPatternTest.
 */
package com.dorvivia.clean.applock;

import static com.dorvivia.clean.applock.AppLockFixture.BANK;
import static com.dorvivia.clean.applock.AppLockFixture.CHAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A locked app coming to the foreground is covered until its pattern is drawn. */
@RunWith(RobolectricTestRunner.class)
public class LockOverlayTest {
    /**
     * The pattern stored as the key before each test; it is package-private so ForgotPatternTest
     * can store and check the same cells.
     */
    static final int[] PATTERN = {0, 4, 8, 5};
    /**
     * Set by each test that creates the service so tearDown can destroy it.
     */
    private ServiceController<WatchDogService> service;

    @Before
    public void setUp() throws Exception {
        AppLockFixture.reset();
        PreferenceHelper.getInstance().putString("app_lock_key", AppLockFixture.hash(PATTERN));
        LockManager.lockPackage(CHAT);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The app comes to the foreground (a usage event), then the watchdog runs. */
    static View lockOver(String packageName, ServiceController<WatchDogService>[] holder) throws Exception {
        // The event is added before the service is created, so the service finds the app already
        // in the foreground.
        moveToForeground(packageName);
        holder[0] = Robolectric.buildService(WatchDogService.class).create();
        // Exactly one window is required, so a duplicate overlay fails here too.
        assertTrue("overlay shown", AppLockFixture.waitFor(() -> AppLockFixture.windows().size() == 1));
        return AppLockFixture.windows().get(0);
    }

    static void moveToForeground(String packageName) throws Exception {
        UsageStatsManager usage = (UsageStatsManager) App.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        // The FutureTask lets the event be added on another thread while this thread waits for it,
        // with any failure passed back.
        FutureTask<Void> add = new FutureTask<>(() -> shadowOf(usage).addEvent(packageName,
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND), null);
        // The shadow's events are not thread-safe: while the watchdog polls, add on its thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // post returns false if that looper no longer accepts messages; the search then goes
            // on and may fall through to running the task here.
            if ("WatchDog".equals(looper.getThread().getName()) && new Handler(looper).post(add)) {
                // Waits up to 30 seconds; an exception thrown by addEvent comes back wrapped, and
                // a task that never runs raises a timeout.
                add.get(30, TimeUnit.SECONDS);
                return;
            }
        }
        // No WatchDog looper accepted the task, for example before the service exists, so the
        // event is added on the test thread.
        add.run();
    }

    @SuppressWarnings("unchecked")
    private View lockOver(String packageName) throws Exception {
        ServiceController<WatchDogService>[] holder = new ServiceController[1];
        View overlay = lockOver(packageName, holder);
        service = holder[0];
        return overlay;
    }

    @Test
    public void theRightPatternDismissesTheOverlayAndAWrongOneDoesNot() throws Exception {
        View overlay = lockOver(CHAT);
        CustomPatternView pattern = overlay.findViewById(R.id.pattern_view);
        // A wrong four-cell pattern leaves the single overlay in place after 400 ms.
        AppLockFixture.draw(pattern, 0, 1, 2, 5);
        AppLockFixture.idle(400);
        assertEquals(1, AppLockFixture.windows().size());

        AppLockFixture.draw(pattern, PATTERN);
        AppLockFixture.idle(100);
        assertEquals(0, AppLockFixture.windows().size());
    }

    @Test
    public void theRightPatternDrawnByHandDismissesTheOverlay() throws Exception {
        View overlay = lockOver(CHAT);
        // Same check as above, but the pattern is entered through drawByHand rather than draw.
        AppLockFixture.drawByHand((CustomPatternView) overlay.findViewById(R.id.pattern_view), PATTERN);
        AppLockFixture.idle(100);
        assertEquals(0, AppLockFixture.windows().size());
    }

    @Test
    public void anUnlockedAppIsNotCovered() throws Exception {
        moveToForeground(BANK);
        service = Robolectric.buildService(WatchDogService.class).create();
        // A real sleep, since the watchdog polls on its own thread; after it and 100 ms of idling,
        // no overlay may appear for the unlocked Bank.
        Thread.sleep(300);
        AppLockFixture.idle(100);
        assertEquals(0, AppLockFixture.windows().size());
    }

    @Test
    public void aSecondLockedAppGetsItsOwnOverlay() throws Exception {
        View first = lockOver(CHAT);
        // Bank is locked while Chat's overlay is still showing.
        LockManager.lockPackage(BANK);
        AppLockFixture.idle(300);
        moveToForeground(BANK);
        // The awaited window must differ from the first, so Chat's overlay being left up does not
        // pass.
        assertTrue(AppLockFixture.waitFor(() -> AppLockFixture.windows().size() == 1
                && AppLockFixture.windows().get(0) != first));
        // After another second there must still be exactly one window, so the two overlays do not
        // pile up.
        AppLockFixture.idle(1000);
        assertEquals(1, AppLockFixture.windows().size());
    }

    @Test
    public void screenOffRemovesTheOverlay() throws Exception {
        lockOver(CHAT);
        // A screen-off broadcast removes the overlay without any pattern.
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppLockFixture.idle(100);
        assertEquals(0, AppLockFixture.windows().size());
    }
}
