/*
 * Container activity that shows WhiteListFragment and takes its title from the optimizing_title
 * string resource.
 */
package com.dorvivia.clean.home.menu.whitelist;

import android.support.v4.app.Fragment;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.LBEContainerActivity;

public class OptimizeWhiteListActivity extends LBEContainerActivity {

    @Override
    protected final Fragment createFragment() {
        return WhiteListFragment.newInstance();
    }

    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.optimizing_title);
    }
}
