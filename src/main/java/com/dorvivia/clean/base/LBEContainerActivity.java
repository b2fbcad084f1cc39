/*
 * Template activity that shows one fragment under a toolbar; subclasses provide the title and the
 * fragment. On first creation the fragment is added under the tag "single_fragment". After
 * recreation the fragment manager has already restored it, so it is looked up by that tag instead
 * of being added again.
 */
package com.dorvivia.clean.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.cleanapps.master.R;

public abstract class LBEContainerActivity extends BaseActivity {
    public Fragment fragment;
    private Toolbar toolbar;

    protected abstract String getTitleText();

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_fragment_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the action bar before setActionBarTitle runs, because that call
        // does nothing without one.
        setSupportActionBar(toolbar);

        setActionBarTitle(getTitleText());

        if (savedInstanceState == null) {
            fragment = createFragment();

            getSupportFragmentManager().beginTransaction()
               .add(R.id.fragment_container, fragment, "single_fragment")
               .commit();

        } else {
            fragment = getSupportFragmentManager().findFragmentByTag("single_fragment");
        }
    }
}
