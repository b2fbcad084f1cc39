/*
 * Registers a NotificationMonitor callback and drives NotificationObserverService through the
 * fixture to check what reaches it. In the first test, each post gives one posted event, and
 * requestActiveNotifications gives a loaded event carrying both active notifications. A cancel
 * through the monitor drops the notification from the system's active list, and a removal report
 * gives a removed event. The second test checks that a callback may unregister inside onPosted and
 * then misses later posts. The third checks that, with access revoked, a request for active
 * notifications never answers.
 */
package com.dorvivia.clean.lockscreen;

import static org.junit.Assert.assertEquals;

import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NotificationObserverService reports posted, removed and active notifications to
 * NotificationMonitor's listeners, and cancels through the monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Test
    public void listenerReportsToTheMonitorAndCancels() throws Exception {
        NotificationFixture system = new NotificationFixture();
        system.grantAccess();
        // Events are recorded in order, so the index checks below can tell which callback fired
        // when.
        final List<String> events = new ArrayList<>();
        final List<StatusBarNotification> active = new ArrayList<>();
        NotificationMonitor.getInstance().addListener(new NotificationMonitor.NotificationCallback() {
            @Override
            public void onPosted() {
                events.add("posted");
            }

            @Override
            public void onRemoved() {
                events.add("removed");
            }

            @Override
            public void onNotificationsLoaded(StatusBarNotification[] sbns) {
                events.add("loaded");
                active.clear();
                active.addAll(Arrays.asList(sbns));
            }
        });
        // Delivers any pending service start before the first post.
        system.pump();

        StatusBarNotification sbn = system.post(NotificationFixture.MAIL, 1, "Invoice", "Your bill is ready", 1000L);
        system.post(NotificationFixture.CHAT, 2, "Ann", "Lunch?", 2000L);
        // Exactly two posted events means nothing else, such as a load, fired during the posts.
        assertEquals(Arrays.asList("posted", "posted"), events);

        // The request runs through a service start and a worker thread that posts back, so the
        // reply only arrives once pump runs.
        NotificationMonitor.getInstance().requestActiveNotifications();
        system.pump();
        assertEquals("loaded", events.get(2));
        // Both notifications posted so far are in the fixture's active list, so the loaded array
        // holds two.
        assertEquals(2, active.size());

        // Cancelling travels monitor to service start to service, so pump must run before the
        // active list is read.
        NotificationMonitor.getInstance().cancelNotification(sbn);
        system.pump();
        assertEquals(Arrays.asList("Ann"), system.activeTitles());

        // The removal callback is called directly, standing in for the system's report. The
        // removed event must land right after loaded, at index 3.
        system.service.get().onNotificationRemoved(sbn);
        system.pump();
        assertEquals("removed", events.get(3));
    }

    @Test
    public void aListenerMayRemoveItselfFromItsCallback() throws Exception {
        NotificationFixture system = new NotificationFixture();
        system.grantAccess();
        final List<String> events = new ArrayList<>();
        NotificationMonitor.getInstance().addListener(new NotificationMonitor.NotificationCallback() {
            @Override
            public void onPosted() {
                events.add("posted");
                // Removing itself from inside its own callback must not disturb the delivery in
                // progress, and must stop later ones.
                NotificationMonitor.getInstance().removeListener(this);
            }

            @Override
            public void onRemoved() {
            }

            @Override
            public void onNotificationsLoaded(StatusBarNotification[] sbns) {
            }
        });
        system.pump();
        system.post(NotificationFixture.MAIL, 1, "Invoice", "Your bill is ready", 1000L);
        system.post(NotificationFixture.CHAT, 2, "Ann", "Lunch?", 2000L);
        // A single posted event shows the second post found no listener.
        assertEquals(Arrays.asList("posted"), events);
    }

    @Test
    public void withoutAccessNoCommandRuns() throws Exception {
        NotificationFixture system = new NotificationFixture();
        // An empty enabled-listeners entry means the app holds no notification access.
        system.revokeAccess();
        final List<StatusBarNotification[]> loads = new ArrayList<>();
        NotificationMonitor.getInstance().addListener(new NotificationMonitor.NotificationCallback() {
            @Override
            public void onPosted() {
            }

            @Override
            public void onRemoved() {
            }

            @Override
            public void onNotificationsLoaded(StatusBarNotification[] sbns) {
                loads.add(sbns);
            }
        });
        NotificationMonitor.getInstance().requestActiveNotifications();
        system.pump();
        // Zero loads means no array is delivered without access, not even an empty one.
        assertEquals(0, loads.size());
    }
}
