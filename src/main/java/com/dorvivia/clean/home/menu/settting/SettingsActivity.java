/*
 * Puts SettingsFragment in the LBEContainerActivity frame and titles the screen with the home menu
 * settings string.
 */
package com.dorvivia.clean.home.menu.settting;

import android.support.v4.app.Fragment;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.LBEContainerActivity;

public class SettingsActivity extends LBEContainerActivity {

    @Override
    protected final Fragment createFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.home_menu_setting);
    }
}
