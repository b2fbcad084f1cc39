package com.dorvivia.clean.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppPackageManager;

/**
 * Base for notifications whose RemoteViews buttons send a broadcast that is routed back to
 * onAction.
 */
public abstract class BaseNotification {
    /**
     * This string is built from App.getInstance(), so the app instance must exist when the class
     * loads. The same constant is used for the PendingIntents and for the receiver filter, so they
     * match.
     */
    public static final String clickAction = (App.getInstance().getPackageName() + ".action.notification.click");
    NotificationManager notificationManager;
    protected Context context;

    private final class ClickReceiver extends BroadcastReceiver {
        private ClickReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BaseNotification.clickAction)) {
                // A missing "action" extra arrives as -1.
                BaseNotification.this.onAction(intent.getIntExtra("action", -1));
            }
        }
    }

    public abstract void onAction(int action);

    BaseNotification(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }

    /**
     * The id is the request code, so each id has its own PendingIntent. FLAG_UPDATE_CURRENT
     * replaces the extras on a reused one; FLAG_IMMUTABLE is required from Android 12 on.
     */
    void bindClickAction(int id, int action, int viewId, RemoteViews remoteViews) {
        try {
            Intent intent = new Intent();
            intent.setAction(clickAction);
            intent.putExtra("id", id);
            intent.putExtra("action", action);
            remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(this.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final Intent createActivityIntent(Class<?> cls) {
        Intent intent = new Intent(this.context, cls);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    static Notification buildNotification(NotificationCompat.Builder notificationBuilder, RemoteViews remoteViews) {
        notificationBuilder.setSmallIcon(R.drawable.notification_icon_inverse);
        notificationBuilder.setContent(remoteViews);
        return notificationBuilder.build();
    }

    /**
     * A null manager makes this a no-op, and errors from cancel are ignored.
     */
    public final void cancelNotification(int id) {
        if (this.notificationManager != null) {
            try {
                this.notificationManager.cancel(id);
            } catch (Exception e) {
            }
        }
    }

    // Collapses the status bar through the hidden status bar service.
    final void collapseStatusBar() {
        Object systemService;
        try {
            // The method is "collapse" up to API 16 and "collapsePanels" after that. Any failure,
            // such as a missing method or permission, is only printed.
            systemService = this.context.getSystemService("statusbar");
            (Build.VERSION.SDK_INT <= 16 ? systemService.getClass().getMethod("collapse", new Class[0]) : systemService.getClass().getMethod("collapsePanels", new Class[0])).invoke(systemService, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call registers another receiver, so calling it twice makes every click reach onAction
     * twice.
     */
    final void registerClickReceiver() {
        // From Android 14 on a receiver of the app's own broadcasts must say it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(new ClickReceiver(), new IntentFilter(clickAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(new ClickReceiver(), new IntentFilter(clickAction));
        }
    }

    /**
     * If the explicit component is disabled, it is enabled and logged, and the start is
     * retried once. Without a component the original exception is rethrown. A second
     * ActivityNotFoundException is only logged, and other exceptions are dropped.
     */
    public static void startActivitySafely(Context context, Intent intent) throws ActivityNotFoundException {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ComponentName component = intent.getComponent();
            if (component != null) {
                try {
                    AppPackageManager packageManager = new AppPackageManager(App.getInstance());
                    if (packageManager.getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        EventLogger.logComponentDisabled(component.getPackageName(), component.getClassName());
                    }
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    EventLogger.logComponentStartFailedAgain(component.getPackageName(), component.getClassName());
                } catch (Exception e3) {
                }
            } else {
                throw e;
            }
        }
    }
}
