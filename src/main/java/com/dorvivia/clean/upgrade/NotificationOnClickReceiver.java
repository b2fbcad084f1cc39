/*
 * Launches the Intent carried in the EXTRA_REAL_INTENT extra when the broadcast arrives; if the
 * extra is missing, nothing is started.
 */
package com.dorvivia.clean.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationOnClickReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent action = intent.getParcelableExtra("EXTRA_REAL_INTENT");
        if (action != null) {
            // A receiver's Context has no Activity task, so starting an Activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(action);
        }
        intent.getIntExtra("EXTRA_NOTIFICATION_TYPE", 0);
    }
}
