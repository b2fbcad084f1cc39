/*
 * Container activity that titles the screen with app_lock_title and shows an AppLockGuideFragment.
 */
package com.dorvivia.clean.applock.settings.demolocklist;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.LBEContainerActivity;

public class AppLockGuideActivity extends LBEContainerActivity {
    /**
     * Builds an explicit intent to launch this screen, with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AppLockGuideActivity.class);
    }

    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.app_lock_title);
    }

    @Override
    protected final Fragment createFragment() {
        return AppLockGuideFragment.newInstance();
    }
}
