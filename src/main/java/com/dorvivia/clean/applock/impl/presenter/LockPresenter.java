/*
 * Answers lock queries through LockManager and, while registered, routes screen-off, phone-state
 * and system-dialog broadcasts to a ScreenReceiver that dismisses the lock. Creating a presenter
 * registers it as a preference listener. LockManager flips the lock-status preference on each lock
 * or unlock, and that flip reloads the locked set.
 */
package com.dorvivia.clean.applock.impl.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.base.presenter.BasePresenter;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.utils.PreferenceHelper;

public final class LockPresenter extends BasePresenter implements PreferenceHelper.PreferenceListener {
    private ScreenReceiver receiver;

    @Override
    public final boolean isPackageLocked(String packageName) {
        // A null or empty name counts as not locked and does not touch the cache.
        return TextUtils.isEmpty(packageName) ? false : LockManager.isLocked(packageName);
    }

    @Override
    public final void registerScreenReceiver() {
        // The previous receiver is unregistered first so that only one stays registered, and
        // calling this twice does not double the dismiss calls.
        if (receiver != null) {
            App.getInstance().unregisterReceiver(receiver);
        }
        receiver = new ScreenReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.setPriority(Integer.MAX_VALUE);
        App.getInstance().registerReceiver(receiver, filter);
    }

    @Override
    public final void unregisterScreenReceiver() {
        // Does nothing when no receiver is registered. Clearing the field stops a later
        // registerScreenReceiver from unregistering the same receiver again.
        if (receiver != null) {
            App.getInstance().unregisterReceiver(receiver);
        }
        receiver = null;
    }

    @Override
    public final boolean isLockEnabled() {
        return LockManager.isLockEnabled();
    }

    @Override
    public final int getLockedPackageCount() {
        return LockManager.getLockedPackages().size();
    }

    @Override
    public final void onUnlocked(String pkg) {
        super.onUnlocked(pkg);
    }

    @Override
    public final void onPreferenceChanged(PreferenceHelper.PreferenceChange<?> change) {
        // Any change of this key reloads the set from the database, whichever way the boolean
        // flipped.
        if (change.isKeyChanged("app_lock_item_status_change")) {
            LockManager.reload();
        }
    }

    private LockPresenter() {
        PreferenceHelper.getInstance().registerListener(this);
    }

    public LockPresenter(byte marker) {
        this();
    }
}
