/*
 * Connects NotificationObserverService to in-app listeners through one ResultReceiver. The service
 * reports result codes 0 (posted), 1 (removed) and 2 (active list). Each result becomes a Handler
 * message with the same code, and on the main thread it is sent to every registered
 * NotificationCallback. requestActiveNotifications and cancelNotification send further intents to
 * the service with their action and the same receiver. Below API 18 no intent is ever sent, so
 * listeners get no calls.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.service.notification.StatusBarNotification;

import com.dorvivia.clean.App;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class NotificationMonitor {

    private static NotificationMonitor instance;

    /**
     * Lazily created under the class lock, so concurrent first calls build one instance; that
     * first call also starts the service.
     */
    public static synchronized NotificationMonitor getInstance() {
        if (instance == null) {
            instance = new NotificationMonitor();
        }
        return instance;
    }

    public static boolean isSupported() {
        // API 18 is the level at which StatusBarNotification and notification listener services
        // were added.
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Creating the monitor starts the service and hands it the receiver. A SecurityException, or
     * the IllegalStateException of a start from the background (API 26+), is swallowed, so
     * construction does not fail on it.
     */
    public NotificationMonitor() {
        if (isSupported()) {
            Intent intent = new Intent(App.getInstance(), NotificationObserverService.class);
            // Field initializers run before the constructor body, so receiver is already set here.
            intent.putExtra("extra_receiver", receiver);
            try {
                App.getInstance().startService(intent);
            } catch (SecurityException | IllegalStateException e) {
            }
        }
    }

    /**
     * Runs on the main looper. A failure such as a missing extra or a wrong type is printed and
     * the result is dropped.
     */
    private final ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            try {
                if (resultCode == 0) {
                    StatusBarNotification sbn = (StatusBarNotification) resultData.getParcelable("extra_status_bar_notification");

                    Message posted = handler.obtainMessage(0, sbn);
                    posted.sendToTarget();
                } else if (resultCode == 1) {
                    StatusBarNotification sbn = (StatusBarNotification) resultData.getParcelable("extra_status_bar_notification");

                    Message removed = handler.obtainMessage(1, sbn);
                    removed.sendToTarget();
                } else if (resultCode == 2) {
                    // Elements are cast one by one because a Parcelable[] cannot be cast to
                    // StatusBarNotification[]. A null array sends no message.
                    Parcelable[] array = resultData.getParcelableArray("extra_status_bar_notifications");
                    if (array != null) {
                        StatusBarNotification[] sbns = new StatusBarNotification[array.length];
                        for (int i = 0; i < array.length; i++) {
                            sbns[i] = (StatusBarNotification) array[i];
                        }
                        Message loaded = handler.obtainMessage(2, sbns);
                        loaded.sendToTarget();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Dispatches by code. For codes 0 and 1 the notification is read, but listeners get no
     * argument.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Object sbn = msg.obj;
                // The lock is held while dispatching. Iteration runs over a copy, so a listener
                // may add or remove listeners from inside its callback.
                synchronized (listeners) {
                    for (NotificationCallback listener : new ArrayList<>(listeners)) {
                        listener.onPosted();
                    }
                }
            } else if (msg.what == 1) {
                Object sbn = msg.obj;
                synchronized (listeners) {
                    for (NotificationCallback listener : new ArrayList<>(listeners)) {
                        listener.onRemoved();
                    }
                }
            } else if (msg.what == 2) {
                StatusBarNotification[] sbns = (StatusBarNotification[]) msg.obj;
                synchronized (listeners) {
                    for (NotificationCallback listener : new ArrayList<>(listeners)) {
                        listener.onNotificationsLoaded(sbns);
                    }
                }
            }
        }
    };

    /**
     * Guarded by its own lock in add, remove and dispatch.
     */
    final List<NotificationCallback> listeners = new ArrayList<>();

    public final void addListener(NotificationCallback listener) {
        synchronized (listeners) {
            // Duplicates are kept: a listener added twice is called twice and needs two removals.
            listeners.add(listener);
        }
    }

    public final void removeListener(NotificationCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


    /**
     * The reply comes back as result code 2 and reaches listeners through onNotificationsLoaded.
     */
    public void requestActiveNotifications() {
        if (isSupported()) {
            Intent intent = new Intent(App.getInstance(), NotificationObserverService.class);
            intent.setAction("action_get_active_notification");
            intent.putExtra("extra_receiver", receiver);
            try {
                App.getInstance().startService(intent);
            } catch (SecurityException | IllegalStateException e) {
            }
        }
    }

    public void cancelNotification(StatusBarNotification sbn) {
        if (isSupported()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On API 19 and up, extras and remote views are cleared in place, so they are
                    // not parcelled into the intent; the caller's notification loses them too.
                    sbn.getNotification().extras = null;
                    sbn.getNotification().contentView = null;
                    sbn.getNotification().bigContentView = null;
                }
                Intent intent = new Intent(App.getInstance(), NotificationObserverService.class);
                intent.setAction("action_cancel_notification");
                intent.putExtra("extra_receiver", receiver);
                intent.putExtra("extra_status_bar_notification", sbn);
                App.getInstance().startService(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * All three callbacks run on the main thread.
     */
    public interface NotificationCallback {
        public void onPosted();
        public void onRemoved();
        public void onNotificationsLoaded(StatusBarNotification[] sbns);
    }
}
