/*
 * Static helpers that read a notification's title and text from its extras bundle and look up the
 * posting app's icon. The lock-screen list uses filterWithText to keep only notifications that
 * have both a title and a text.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.AppPackageManager;

import java.util.ArrayList;
import java.util.List;

public final class NotificationUtils {
    /**
     * Retains only notifications that have a title and a text.
     * @param notifications The notifications.
     * @return              The filtered notifications.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static List<StatusBarNotification> filterWithText(List<StatusBarNotification> notifications) {
        // Builds a new list and leaves the input unchanged. An Exception, OutOfMemoryError or
        // NoSuchFieldError while reading the extras counts as missing data, so that notification
        // is dropped. Example: title "A" with text "" is dropped.
        ArrayList<StatusBarNotification> output = new ArrayList<>();
        for (StatusBarNotification notification : notifications) {
            CharSequence title, text;
            try {
                title = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                text = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            } catch (Exception | OutOfMemoryError | NoSuchFieldError e) {
                title = null;
                text = null;
            }

            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text) ) {
                // Skip notifications with no data
                continue;
            }

            output.add(notification);
        }
        return output;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Drawable getAppIcon(StatusBarNotification notification){
        // Returns null when the package is not found.
        Drawable mAppIcon=null;
        try {
            AppPackageManager pm = new AppPackageManager(App.getInstance());
            mAppIcon = pm.getApplicationIcon(notification.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
        }
        return mAppIcon;
    }
    /**
     * Gets a notification's title.
     * @param notif The notification.
     * @return      The title, or an empty string.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static CharSequence getTitle(StatusBarNotification notif) {
        // Returns "" only when the extras are null. When the extras exist but hold no title,
        // Bundle.getCharSequence returns null instead.
        Notification n = notif.getNotification();
        if (n.extras != null) {
            return n.extras.getCharSequence(Notification.EXTRA_TITLE);
        } else {
            return "";
        }
    }

    /**
     * Gets a notification's text.
     * @param notif The notification.
     * @return      The text, or an empty string.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static CharSequence getText(StatusBarNotification notif) {
        // Same rule as getTitle: "" for missing extras, null for a missing text key.
        Notification n = notif.getNotification();
        if (n.extras != null) {
            return n.extras.getCharSequence(Notification.EXTRA_TEXT);
        } else {
            return "";
        }
    }
}
