/*
 * For each start command, passes the action, in a new Intent without extras, to
 * LockScreenWindow.start. START_REDELIVER_INTENT asks the system to resend the last intent after a
 * restart.
 */
package com.dorvivia.clean.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class LockScreenFloatWindowService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LockScreenWindow.start(this, new Intent(intent.getAction()));
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
