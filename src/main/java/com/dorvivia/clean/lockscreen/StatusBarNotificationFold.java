/*
 * A synthetic StatusBarNotification for the given user, built with an empty Notification and the
 * current time. It carries foldedGroups, a list of pairs, each joining a String to a list of
 * notifications.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.dorvivia.clean.utils.Pair2;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StatusBarNotificationFold extends StatusBarNotification {

    List<Pair2<String, List<StatusBarNotification>>> foldedGroups;

    public StatusBarNotificationFold(UserHandle userHandle) {
        super("Notification Center", "", 0, "", 0, 0, 0, new Notification(), userHandle, System.currentTimeMillis());
    }
}
