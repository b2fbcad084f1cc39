/*
 * Keeps an ongoing, minimum-priority toolbar notification under id 257, whose five buttons open
 * the home, clean, boost and battery screens or toggle the flashlight. Three highlight flags and
 * the flashlight state decide which icons buildViews draws. Each setter and each handled tap calls
 * refresh, which rebuilds the views and reposts id 257 so the icons shown match the fields.
 * createNotification returns the same content without posting it. Taps arrive in onAction as codes
 * 0 to 4, which bindClickAction puts into broadcast intents.
 */
package com.dorvivia.clean.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.dorvivia.clean.boost.ui.BoostActivity;
import com.dorvivia.clean.cleaner.ui.CleanActivity;
import com.dorvivia.clean.home.HomeActivity;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.flashlight.FlashLight;

import java.util.concurrent.TimeUnit;

public final class PersistentNotification extends BaseNotification {

    /**
     * Highlight flags switch the clean, boost and battery icons to their red variants; tapping a
     * button clears its flag.
     */
    private boolean cleanHighlighted = false;
    private boolean boostHighlighted = false;
    private boolean batteryHighlighted = false;

    /**
     * Created lazily from the application context on the first flashlight tap, then reused.
     */
    private FlashLight flashLight;
    /**
     * True once turning the flashlight on has succeeded; it flips only when turnOn or turnOff
     * reports success.
     */
    private boolean flashLightOn = false;

    public PersistentNotification(Context context) {
        super(context);
        // The manager is taken from the system service here, before the click receiver is
        // registered.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        registerClickReceiver();
    }

    /**
     * Each setter reposts the notification at once, so one call is enough to update the icon.
     */
    public final void setBoostHighlighted(boolean enable) {
        this.boostHighlighted = enable;
        refresh();
    }

    public final void setBatteryHighlighted(boolean enable) {
        this.batteryHighlighted = enable;
        refresh();
    }

    public final void setCleanHighlighted(boolean enable) {
        this.cleanHighlighted = enable;
        refresh();
    }

    private NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.notification_transparent_shape);
        // Every rebuild sets the time to seven days before now rather than the current time.
        builder.setWhen(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7));
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        return builder;
    }

    /**
     * Returns a notification with the current icons without posting it; refresh posts the same
     * content under id 257.
     */
    public final Notification createNotification() {
        NotificationCompat.Builder builder = createBuilder();
        builder.setContent(buildViews(context));
        return builder.build();
    }

    private RemoteViews buildViews(Context context) {
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.service_notification_main);
        if (cleanHighlighted) {
            remoteViews.setImageViewResource(R.id.main_notification_clean_iv, R.drawable.notification_red_clean);
        } else {
            remoteViews.setImageViewResource(R.id.main_notification_clean_iv, R.drawable.notification_clean);
        }
        if (boostHighlighted) {
            remoteViews.setImageViewResource(R.id.main_notification_boost_iv, R.drawable.notification_red_boost);
        } else {
            remoteViews.setImageViewResource(R.id.main_notification_boost_iv, R.drawable.notification_boost);
        }
        if (batteryHighlighted) {
            remoteViews.setImageViewResource(R.id.main_notification_save_battery_iv, R.drawable.notification_red_battery);
        } else {
            remoteViews.setImageViewResource(R.id.main_notification_save_battery_iv, R.drawable.notification_battery);
        }
        if (flashLightOn) {
            remoteViews.setImageViewResource(R.id.main_notification_flash_light_iv, R.drawable.notification_flashlig);
        } else {
            remoteViews.setImageViewResource(R.id.main_notification_flash_light_iv, R.drawable.notification_close_flashlig);
        }

        // All five buttons use notification id 257 and the codes 0 to 4 that onAction switches on.
        // Because each code is also the PendingIntent request code, the five intents stay
        // distinct.
        bindClickAction(257, 2, R.id.main_notification_boost, remoteViews);
        bindClickAction(257, 1, R.id.main_notification_clean, remoteViews);
        bindClickAction(257, 0, R.id.main_notification_home, remoteViews);
        bindClickAction(257, 3, R.id.main_notification_save_battery, remoteViews);
        bindClickAction(257, 4, R.id.main_notification_flash_light, remoteViews);
        return remoteViews;
    }

    @Override
    public final void onAction(int action) {
        // -1 and codes of 0x100 (256) and above, such as the 258 to 263 used by
        // GeneralNotification, are ignored.
        if (action == -1 || action >= 0x100) {
            return;
        }
        // The flashlight toggle leaves the status bar open; every other code collapses it first.
        if (action != 4) {
            collapseStatusBar();
        }
        switch (action) {
            case 1:
                EventLogger.logToolbarJump("clean");
                Intent cleanIntent = createActivityIntent(CleanActivity.class);
                startActivitySafely(context, cleanIntent);
                cleanHighlighted = false;
                break;
            case 2:
                EventLogger.logToolbarJump("boost");
                Intent boostIntent = createActivityIntent(BoostActivity.class);
                startActivitySafely(context, boostIntent);
                boostHighlighted = false;
                break;
            case 3:
                EventLogger.logToolbarJump("battery");
                Intent batteryIntent = createActivityIntent(BatteryActivity.class);
                startActivitySafely(context, batteryIntent);
                batteryHighlighted = false;
                break;
            case 4:
                if (flashLight == null) {
                    flashLight = new FlashLight(context.getApplicationContext());
                }
                // On API 21+ the newer flash is tried first, the legacy one is the fallback
                if (flashLightOn) {
                    // closed starts true, so on API 21+ a successful camera2 turnOff counts as
                    // closed without touching the legacy flash; only its failure falls back to the
                    // legacy one.
                    boolean closed = true;
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (!flashLight.camera2Flash.turnOff()) {
                            closed = flashLight.legacyFlash.turnOff();
                        }
                    } else {
                        closed = flashLight.legacyFlash.turnOff();
                    }
                    if (closed) {
                        // flashLightOn is true in this branch, so this sets it to false.
                        flashLightOn = !flashLightOn;
                        EventLogger.logFlashLightStatus("close");
                    }
                } else {
                    boolean opened = true;
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (!flashLight.camera2Flash.turnOn()) {
                            opened = flashLight.legacyFlash.turnOn();
                        }
                    } else {
                        opened = flashLight.legacyFlash.turnOn();
                    }
                    if (opened) {
                        flashLightOn = !flashLightOn;
                        EventLogger.logFlashLightStatus("open");
                    }
                }
                break;
            case 0:
                EventLogger.logToolbarJump("home");
                Intent homeIntent = createActivityIntent(HomeActivity.class);
                homeIntent.putExtra("source", "event_value_notification");
                startActivitySafely(context, homeIntent);
                break;
            // Codes not listed, including negatives other than -1, return without refreshing.
            default:
                return;
        }
        // Reposting after each handled tap makes cleared highlight flags and a changed flashlight
        // state visible.
        refresh();
    }

    /**
     * Builds fresh views and a fresh builder on every call, then notifies id 257, which replaces
     * the ongoing notification in place.
     */
    private void refresh() {
        RemoteViews views = buildViews(context);
        NotificationCompat.Builder builder = createBuilder();
        builder.setContent(views);
        notificationManager.notify(257, builder.build());
    }

    @Override
    public final void bindClickAction(int notificationId, int action, int viewId,
                                       RemoteViews remoteView) {
        try {
            // The click intent holds the notification id and action as extras.
            Intent clickIntent = new Intent();
            clickIntent.setAction(clickAction);
            clickIntent.putExtra("id", notificationId);
            clickIntent.putExtra("action", action);
            // The request code is the action, and FLAG_UPDATE_CURRENT replaces the extras of an
            // existing PendingIntent with the same code, so rebinding on each refresh keeps one
            // intent per button. FLAG_IMMUTABLE stops the sender from filling in the intent.
            PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, action,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(viewId, clickPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
