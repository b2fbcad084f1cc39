package com.dorvivia.clean.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.cleanapps.master.R;

/**
 * Hosts a single fragment under a toolbar. Subclasses supply the title and the fragment.
 */
public abstract class LBEContainerActivity extends BaseActivity {
    public Fragment fragment;
    private Toolbar toolbar;

    public abstract String getToolbarTitle();

    public abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_fragment_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        setActionBarTitle(getToolbarTitle());

        // After recreation the fragment manager restores the old fragment. It is looked up by tag
        // instead of being created again, which would add a second copy.
        if (savedInstanceState == null) {
            fragment = createFragment();

            d().a()
               .a(R.id.fragment_container, fragment, "single_fragment")
               .b();

        } else {
            fragment = d().a("single_fragment");
        }
    }
}
