/*
 * Builds and posts one-off alert notifications for memory, low battery, junk, temperature, smart
 * lock and the notification-access prompt, all on the same custom RemoteViews layout, and reacts
 * when their action button is tapped. Each show method fills in the title, description and icon,
 * colors a key figure red and sets the description in a light typeface. It then binds the action
 * view to an action code through bindClickAction, posts under the id that getNotificationId picks
 * for that code, records the send time in preferences and logs an event. A tap comes back through
 * onAction with the same code, which tells the optional listener, collapses the status bar,
 * cancels the notification and opens the matching screen or setting.
 */
package com.dorvivia.clean.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.dorvivia.clean.boost.ui.BoostActivity;
import com.dorvivia.clean.cleaner.ui.CleanActivity;
import com.dorvivia.clean.policy.PolicyManager;
import com.dorvivia.clean.policy.module.AppPolicy;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

public final class GeneralNotification extends BaseNotification {

    /**
     * Optional callback told of every tap code except -1 before onAction handles it; if it is left
     * null, taps are still handled the same way.
     */
    public ActionListener listener;

    /**
     * The click receiver is registered right after the base constructor has set up the shared
     * context.
     */
    public GeneralNotification(Context context) {
        super(context);
        registerClickReceiver();
    }

    /**
     * Maps an action code to the posted notification id: 261, 262 and 263 share 4098 and every
     * other code gets 4097. A low-battery alert therefore replaces a pending smart-lock one, and a
     * memory alert (258) replaces a pending junk (260) or temperature (259) one. onAction cancels
     * through the same mapping.
     */
    public static int getNotificationId(int action) {
        switch (action) {
            case 261:
            case 262:
            case 263:
                return 4098;
            default:
                return 4097;
        }
    }

    /**
     * Marks the range [start, end) red and returns the same instance so the call can wrap a
     * constructor; the range must lie inside the text.
     */
    private static SpannableString colorize(SpannableString spannableString, int start, int end) {
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Applies the light sans-serif family over [start, end); every caller passes the whole
     * description, from 0 to its length.
     */
    private static SpannableString applyLightTypeface(SpannableString spannableString,
                                                      int start, int end) {
        spannableString.setSpan(new TypefaceSpan("sans-serif-light"),
                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void doNothing() {
    }

    /**
     * memoryPercent is formatted through the percentage string, and that exact text is then
     * searched for inside the title so only the number is colored red.
     */
    public final void showBoostNotification(long memoryPercent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.service_notification_general);
        remoteViews.setTextViewText(R.id.notification_general_action,
                context.getString(R.string.notification_general_title_boost));
        String percent = context.getString(R.string.percentage, memoryPercent);
        String title = context.getString(R.string.notification_title_memory, percent);
        String desc = context.getString(R.string.notification_desc_memory);
        int start = title.indexOf(percent);
        // If the formatted percent does not appear verbatim in the title, the red span falls back
        // to the title's first percent.length() characters.
        if (start < 0) {
            start = 0;
        }
        SpannableString titleSpannableString = colorize(new SpannableString(title), start, start +
                percent.length());
        SpannableString descSpannableString = applyLightTypeface(new SpannableString(desc),
                0, desc.length());
        remoteViews.setTextViewText(R.id.notification_general_title, titleSpannableString);
        remoteViews.setTextViewText(R.id.notification_general_desc, descSpannableString);
        remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.notification_img_memory);
        // 258 is the memory code; it maps to id 4097, and binding the same code to the action view
        // lets onAction route the tap to BoostActivity.
        int notificationId = getNotificationId(258);
        bindClickAction(notificationId, 258,
                R.id.notification_general_action,
                remoteViews);
        Notification notification = buildNotification(builder, remoteViews);
        notificationManager.notify(notificationId, notification);
        // Records the send time under a key specific to this alert kind; see saveLastTime.
        saveLastTime("send_boost_last_time");
        EventLogger.logMessageEvent("memory");
    }

    /**
     * desc comes from the caller, while the title and its red part are both formatted from the
     * battery level in the current AppPolicy notify settings. The red part is found by searching
     * the title for the second formatted string.
     */
    public final void showLowBatteryNotification(String desc) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.service_notification_general);
        remoteViews.setTextViewText(R.id.notification_general_action,
                context.getString(R.string.notification_general_title_save));
        AppPolicy policy = PolicyManager.getInstance(App.getInstance()).getPolicy();
        String title = context.getString(R.string.notification_title_low_battery,
                policy.getNotifyManage().getBattery().getLevel());
        String battery = context.getString(R.string.notification_low_battery_red_string,
                policy.getNotifyManage().getBattery().getLevel());
        int start = title.indexOf(battery);
        // With no match, the red span covers the start of the title instead.
        if (start < 0) {
            start = 0;
        }
        SpannableString titleSpannableString = colorize(new SpannableString(title), start,
                start + battery.length());
        SpannableString descSpannableString = applyLightTypeface(new SpannableString(desc),
                0,
                desc.length());
        remoteViews.setTextViewText(R.id.notification_general_title, titleSpannableString);
        remoteViews.setTextViewText(R.id.notification_general_desc, descSpannableString);
        remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.notification_img_battery);
        // 261 maps to id 4098, which the smart-lock and notification-center alerts share.
        int notificationId = getNotificationId(261);
        bindClickAction(notificationId, 261,
                R.id.notification_general_action,
                remoteViews);
        Notification notification = buildNotification(builder, remoteViews);
        notificationManager.notify(notificationId, notification);
        saveLastTime("send_low_battery_last_time");
        EventLogger.logMessageEvent("low_battery");
    }

    /**
     * Unlike the other alerts, the red span is not located by searching: it always covers the
     * first junkSize.length() characters of the formatted title, so it marks the size only when
     * the title text begins with it.
     */
    public final void showJunkNotification(String junkSize) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.service_notification_general);
        remoteViews.setTextViewText(R.id.notification_general_action,
                context.getString(R.string.notification_general_title_clean));
        String desc = context.getString(R.string.notification_desc_junk_clean);
        SpannableString titleSpannableString =
                colorize(new SpannableString(context.getString(R.string.notification_title_junk_clean,
                        junkSize)), 0, junkSize.length());
        SpannableString descSpannableString = applyLightTypeface(new SpannableString(desc), 0,
                desc.length());
        remoteViews.setTextViewText(R.id.notification_general_title, titleSpannableString);
        remoteViews.setTextViewText(R.id.notification_general_desc, descSpannableString);
        remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.notification_img_junk);
        int notificationId = getNotificationId(260);
        bindClickAction(notificationId, 260,
                R.id.notification_general_action,
                remoteViews);
        Notification notification = buildNotification(builder, remoteViews);
        notificationManager.notify(notificationId, notification);
        saveLastTime("send_junk_clean_last_time");
        EventLogger.logMessageEvent("junk_clean");
    }

    /**
     * temperature is formatted twice, into the full title and into the red-string resource, and
     * the second is searched for inside the first to place the red span.
     */
    public final void showTemperatureNotification(int temperature) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.service_notification_general);
        remoteViews.setTextViewText(R.id.notification_general_action,
                context.getResources().getString(R.string.notification_general_title_boost));
        String title = context.getString(R.string.notification_title_boost_temperature,
                temperature);
        String desc = context.getString(R.string.notification_desc_boost_temperature);
        SpannableString titleSpannableString = new SpannableString(title);
        String temperatureWithSymbol = context.getString(R.string.notification_boost_temperature_red_string,
                temperature);
        int index = title.indexOf(temperatureWithSymbol);
        if (index < 0) {
            index = 0;
        }
        titleSpannableString = colorize(titleSpannableString, index,
                index + temperatureWithSymbol.length());
        SpannableString descSpannableString = applyLightTypeface(new SpannableString(desc), 0,
                desc.length());
        remoteViews.setTextViewText(R.id.notification_general_title, titleSpannableString);
        remoteViews.setTextViewText(R.id.notification_general_desc, descSpannableString);
        remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.notification_img_temperature);
        // 259 maps to id 4097; here the notification is built before the click action is bound,
        // the reverse of the memory, battery and junk methods.
        int notificationId = getNotificationId(259);
        Notification notification = buildNotification(builder, remoteViews);
        bindClickAction(notificationId, 259,
                R.id.notification_general_action,
                remoteViews);
        notificationManager.notify(notificationId, notification);
        saveLastTime("send_cpu_temperature_last_time");
        EventLogger.logMessageEvent("temperature");
    }

    /**
     * The smart-lock title is plain text with no red span; only the description gets the light
     * typeface.
     */
    public final void showSmartLockNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.service_notification_general);
        remoteViews.setTextViewText(R.id.notification_general_action,
                context.getString(R.string.notification_general_title_lock));
        String desc = context.getString(R.string.notification_desc_smart_lock);
        SpannableString descSpannableString = applyLightTypeface(new SpannableString(desc), 0,
                desc.length());
        remoteViews.setTextViewText(R.id.notification_general_title,
                context.getString(R.string.notification_title_smart_lock));
        remoteViews.setTextViewText(R.id.notification_general_desc, descSpannableString);
        remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.notification_img_smartlock);
        int notificationId = getNotificationId(262);
        Notification notification = buildNotification(builder, remoteViews);
        bindClickAction(notificationId, 262, R.id.notification_general_action,
                remoteViews);
        notificationManager.notify(notificationId, notification);
        saveLastTime("send_smart_lock_last_time");
        EventLogger.logMessageEvent("smart_lock");
    }

    /**
     * Neither the title nor the description is styled here; tapping the action (263) makes
     * onAction open the notification access settings.
     */
    public final void showNotificationCenter() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.service_notification_general);
        remoteViews.setTextViewText(R.id.notification_general_action,
                context.getString(R.string.notification_general_title_open));
        String desc = context.getString(R.string.notification_guide_clear_desc);
        remoteViews.setTextViewText(R.id.notification_general_title,
                context.getString(R.string.notification_center));
        remoteViews.setTextViewText(R.id.notification_general_desc, desc);
        remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.notification_center);
        int notificationId = getNotificationId(263);
        Notification notification = buildNotification(builder, remoteViews);
        bindClickAction(notificationId, 263,
                R.id.notification_general_action,
                remoteViews);
        notificationManager.notify(notificationId, notification);
        saveLastTime("send_notification_center_time");
        EventLogger.logMessageEvent("notification_center");
    }

    /**
     * Stores the current wall-clock time in milliseconds under the given key; apply writes
     * asynchronously, and each later send overwrites the earlier value.
     */
    private static void saveLastTime(String action) {
        PreferenceHelper.getPrefs().edit().putLong(action, System.currentTimeMillis()).apply();
    }

    @Override
    public final void onAction(int action) {
        // -1 is dropped before the listener is told.
        if (action == -1) {
            return;
        }

        // The listener hears every other code, including ones the switch below lets fall into
        // default.
        if (listener != null) {
            listener.onAction(action);
        }

        switch (action) {
            default:
                return;
            // Each handled case collapses the status bar, acts, then cancels the id that
            // getNotificationId gives for that code, removing whatever notification currently
            // holds it.
            case 260:
                collapseStatusBar();
                Intent junkIntent = createActivityIntent(CleanActivity.class);
                startActivitySafely(context, junkIntent);
                notificationManager.cancel(getNotificationId(260));
                EventLogger.logMessageClick("junk_clean");
                break;
            case 258:
                collapseStatusBar();
                Intent boostIntent = createActivityIntent(BoostActivity.class);
                startActivitySafely(context, boostIntent);
                cancelNotification(getNotificationId(258));
                EventLogger.logMessageClick("memory");
                break;
            case 261:
                collapseStatusBar();
                Intent batteryIntent = createActivityIntent(BatteryActivity.class);
                startActivitySafely(context, batteryIntent);
                cancelNotification(getNotificationId(261));
                EventLogger.logMessageClick("low_battery");
                break;
            // Temperature taps open BoostActivity, the same screen the memory alert opens.
            case 259:
                collapseStatusBar();
                Intent temperatureIntent = createActivityIntent(BoostActivity.class);
                startActivitySafely(context, temperatureIntent);
                cancelNotification(getNotificationId(259));
                EventLogger.logMessageClick("temperature");
                break;
            case 262:
                collapseStatusBar();
                cancelNotification(getNotificationId(262));
                // Tapping the smart-lock alert turns the feature on by writing the preference flag
                // as true, then confirms with a short toast instead of opening a screen.
                PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", true);
                Toast.makeText(context, context.getString(R.string.notification_smart_lock_toast),
                        Toast.LENGTH_SHORT).show();
                EventLogger.logMessageClick("smart_lock");
                EventLogger.logSmartLockStatus("event_value_notification", true);
                break;
            case 263:
                collapseStatusBar();
                cancelNotification(getNotificationId(263));
                EventLogger.logMessageClick("notification_center");
                AppUtils.openNotificationAccessSettings(context);
                break;
        }
    }

    /**
     * Callback type for tap codes, held in listener.
     */
    public interface ActionListener {
        void onAction(int action);
    }
}
