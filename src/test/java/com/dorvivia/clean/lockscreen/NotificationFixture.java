package com.dorvivia.clean.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.clean.App;
import com.dorvivia.clean.home.menu.settting.db.WhitelistDatabase;
import com.dorvivia.clean.home.menu.settting.db.WhitelistStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the system's side of the notification listener: grants access, creates
 * NotificationObserverService, hands it the intents the app starts it with and posts notifications
 * to it. The app's singletons outlive a Robolectric test, so each fixture starts them afresh.
 */
public final class NotificationFixture {
    public static final String CHAT = "com.example.chat";
    public static final String MAIL = "com.example.mail";

    public final App app = App.getInstance();
    public ServiceController<NotificationObserverService> service;
    private int startId;

    public NotificationFixture() {
        ReflectionHelpers.setStaticField(NotificationMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(WhitelistDatabase.class, "instance", null);
    }

    public void grantAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationObserverService.class).flattenToString());
    }

    public void revokeAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /** The apps whose notifications are folded (the list NotificationFoldActivity keeps). */
    public void fold(String... packages) {
        new WhitelistStore(app).saveWhitelist(Arrays.asList(packages));
    }

    /** Delivers the pending service starts and runs the main looper until all replies are in. */
    public void pump() throws InterruptedException {
        for (int round = 0; round < 20; round++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (!NotificationObserverService.class.getName().equals(intent.getComponent().getClassName())) {
                    continue;
                }
                if (service == null) {
                    service = Robolectric.buildService(NotificationObserverService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            // the service hands each command to a worker thread that posts it back
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Posts a notification the way the system does: into the active list, then to the listener. */
    public StatusBarNotification post(String pkg, int id, String title, String text, long postTime)
            throws InterruptedException {
        Notification notification = new Notification.Builder(app, "general")
                .setContentTitle(title).setContentText(text).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 1000, 0,
                notification, Process.myUserHandle(), null, postTime);
        if (service == null) {
            // the system binds the listener once access is granted, whether or not the app runs
            service = Robolectric.buildService(NotificationObserverService.class).create();
        }
        shadowOf(service.get()).addActiveNotification(sbn);
        service.get().onNotificationPosted(sbn);
        pump();
        return sbn;
    }

    public List<String> activeTitles() {
        List<String> titles = new ArrayList<>();
        for (StatusBarNotification sbn : service.get().getActiveNotifications()) {
            titles.add(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /** Lays the tree out again, so lists show what their adapters hold now. */
    public static void layout(View root) {
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** The views under root with this id, in tree order. */
    public static List<View> findAll(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), id));
            }
        }
        return found;
    }
}
