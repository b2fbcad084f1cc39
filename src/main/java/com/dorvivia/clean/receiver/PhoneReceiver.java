/*
 * Turns phone-state and close-system-dialogs broadcasts into a single onHomePressed callback on
 * the listener given to the constructor. A phone-state change triggers it every time. A
 * close-dialogs broadcast triggers it only when its reason extra is one of the listed values.
 */
package com.dorvivia.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机状态广播接收器
 */
public class PhoneReceiver extends BroadcastReceiver {


    /**
     * May be null; each callback site checks it before calling.
     */
    HomeKeyListener listener;

    public interface HomeKeyListener {
        public void onHomePressed();
    }

    public PhoneReceiver(HomeKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String action =intent.getAction().replace("android.intent.action.", "");
            if (listener != null) {
                listener.onHomePressed();
            }
        }


        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = null;
            try {
                // Reading the extra can fail, so an Exception or OutOfMemoryError leaves reason
                // null and no callback fires.
                reason = intent.getStringExtra("reason");
            } catch (Exception | OutOfMemoryError ignored) {
            }

            // TextUtils.equals accepts a null reason and returns false for it.
            if (TextUtils.equals("homekey", reason)) {
                if (listener != null) {
                    listener.onHomePressed();
                }
            }

            // Lock, recent-apps and assist reasons are reported the same way as the home key.
            if (TextUtils.equals("lock", reason)
                    || TextUtils.equals("recentapps", reason)
                    || TextUtils.equals("assist", reason)) {
                if (listener != null) {
                    listener.onHomePressed();
                }
            }
        }

    }
}
