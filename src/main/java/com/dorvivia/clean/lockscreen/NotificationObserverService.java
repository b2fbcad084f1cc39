/*
 * A notification listener that reports to a single ResultReceiver passed in start intents: code 0
 * for posted notifications, 1 for removed ones and 2 for the active list. Commands arrive as
 * start-intent actions. A worker thread posts each one to commandHandler, which runs it on the
 * main thread where the service was created. Any failure while sending clears the receiver until a
 * later start intent supplies a new one. Commands are ignored while this package is not among the
 * enabled listeners.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.dorvivia.clean.App;

@TargetApi(18)
public final class NotificationObserverService extends NotificationListenerService {

    /**
     * Shared by onStartCommand, the handler and the listener callbacks. It stays null until an
     * intent carries extra_receiver.
     */
    private ResultReceiver resultReceiver;

    private final Handler commandHandler = new Handler() {
        @TargetApi(19)
        @Override
        public void handleMessage(Message msg) {
            // Message codes are the String hashCodes of the action names, matching what the worker
            // thread in onStartCommand posts.
            if (msg.what == "action_get_active_notification".hashCode()) {
                // Handle action get active notification
                try {
                    Bundle data = new Bundle(1);
                    data.putParcelableArray("extra_status_bar_notifications", getActiveNotifications());
                    // With no receiver, send throws and the catch leaves the receiver null. A
                    // failure in getActiveNotifications drops the receiver the same way.
                    resultReceiver.send(2, data);
                } catch (Throwable e) {
                    resultReceiver = null;
                    e.printStackTrace();
                }
            } else if (msg.what == "action_cancel_notification".hashCode()) {
                // Handle action cancel notification
                Intent intent = (Intent) msg.obj;
                try {
                    // On API 21 and above a notification is cancelled by its key, and on 18 to 20
                    // by package, tag and id. Any exception, such as one from a missing extra, is
                    // ignored.
                    if (intent.hasExtra("extra_status_bar_notification") && Build.VERSION.SDK_INT >= 21) {
                        StatusBarNotification sbn = intent.getParcelableExtra("extra_status_bar_notification");
                        cancelNotification(sbn.getKey());
                    } else if (Build.VERSION.SDK_INT >= 18) {
                        StatusBarNotification sbn = intent.getParcelableExtra("extra_status_bar_notification");
                        cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {
        if (intent != null) {

            // The receiver is replaced only when a different object arrives; intents without this
            // extra keep the current one.
            if (intent.hasExtra("extra_receiver")) {
                ResultReceiver receiver = intent.getParcelableExtra("extra_receiver");

                // Keep the result receiver object for posting back...
                if (receiver != resultReceiver) {
                    resultReceiver = receiver;
                }
            }

            final String action = intent.getAction();

            // If notification access is not allowed, return service start immediately.
            App app = App.getInstance();
            // Returns before handling the action when access is not granted, but a receiver from
            // this intent has already been stored.
            if (!NotificationManagerCompat.getEnabledListenerPackages(app).contains(app.getPackageName())) {
                return super.onStartCommand(intent, flags, startId);
            }

            if (action != null) {
                // Post the command to the handler from a worker thread
                try {
                    // The thread only posts a message, and the work itself runs on the handler's
                    // thread. Unknown actions post nothing. An OutOfMemoryError while starting the
                    // thread drops the command.
                    new Thread() {
                        @Override
                        public void run() {
                            if (action.equals("action_get_active_notification")) {
                                commandHandler.obtainMessage("action_get_active_notification".hashCode()).sendToTarget();
                            } else if (action.equals("action_cancel_notification")) {
                                commandHandler.obtainMessage("action_cancel_notification".hashCode(), intent).sendToTarget();
                            }
                        }
                    }.start();
                } catch (OutOfMemoryError e) {
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // describeNotification gives null below API 19 or when the extras cannot be read, so the
        // log may show null.
        Log.d("NTF", "notification posted = " + describeNotification(sbn));
        try {
            Bundle data = new Bundle(1);
            data.putParcelable("extra_status_bar_notification", sbn);
            // The key extra_status_bar_notification matches the one the cancel command reads.
            resultReceiver.send(0, data);
        } catch (Throwable e) {
            resultReceiver = null;
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        Log.d("NTF", "notification removed = " + describeNotification(sbn));
        try {
            Bundle data = new Bundle(1);
            data.putParcelable("extra_status_bar_notification", sbn);
            resultReceiver.send(1, data);
        } catch (Throwable e) {
            resultReceiver = null;
            e.printStackTrace();
        }
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }

    @TargetApi(19)
    private static String describeNotification(final StatusBarNotification sbn) {
        String description = null;

        try {
            description = Build.VERSION.SDK_INT >= 19 ? sbn.getNotification().extras.toString() : null;
        } catch (Exception e) {
        }

        return description;
    }
}
