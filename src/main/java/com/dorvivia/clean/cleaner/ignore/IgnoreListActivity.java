/*
 * Supplies the LBEContainerActivity base with the ignore_list string as its title and a new
 * IgnoreListFragment as its content.
 */
package com.dorvivia.clean.cleaner.ignore;

import android.support.v4.app.Fragment;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.LBEContainerActivity;

public class IgnoreListActivity extends LBEContainerActivity {
    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.ignore_list);
    }

    @Override
    protected final Fragment createFragment() {
        return IgnoreListFragment.newInstance();
    }
}
