/*
 * One receiver handles all three registered actions. Each accepted case makes the same dismissLock
 * call, and every such call is skipped while presenter is null.
 */
package com.dorvivia.clean.applock.impl.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorvivia.clean.applock.base.presenter.BasePresenter;

/**
 * Forwards screen-off, phone-state changes, and home, lock, recent-apps or assist dialog closes to
 * presenter.dismissLock.
 */
final class ScreenReceiver extends BroadcastReceiver {
    /**
     * Set by the constructor; it may be null, and each dismiss path checks for that.
     */
    BasePresenter presenter;

    ScreenReceiver(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // These two actions dismiss the lock without looking at any extra.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                || intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            intent.getAction().replace("android.intent.action.", "");
            if (presenter != null) {
                presenter.dismissLock();
            }
        }
        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = null;
            try {
                // Reading the extra is guarded, so a failure leaves reason null, which matches no
                // reason below and dismisses nothing.
                reason = intent.getStringExtra("reason");
            } catch (Exception | OutOfMemoryError e) {
            }
            if (TextUtils.equals("homekey", reason)) {
                if (presenter != null) {
                    presenter.dismissLock();
                }
            }
            // Any other reason, or none, leaves the lock alone.
            if (TextUtils.equals("lock", reason) || TextUtils.equals("recentapps", reason)
                    || TextUtils.equals("assist", reason)) {
                if (presenter != null) {
                    presenter.dismissLock();
                }
            }
        }
    }
}
