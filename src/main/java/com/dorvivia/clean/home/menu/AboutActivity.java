/*
 * Shows the About screen: the app name, the installed version name read from this package's info,
 * and privacy policy and terms links that open their URLs in the browser when tapped. A long press
 * on the version text calls DisplayUtils.onVersionLongClick and consumes the press, so no further
 * long-click handling follows.
 */
package com.dorvivia.clean.home.menu;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ViewUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView privacyView;
    private TextView termsView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about_layout);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getString(R.string.home_menu_about));
        // A flags value of 0 asks for basic package info, and only versionName is read from it.
        PackageInfo pkgInfo = AppUtils.getPackageInfo(this, getPackageName(), 0);

        TextView label = (TextView) findViewById(R.id.tv_label);
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        label.setText(R.string.app_name);
        versionText.setText(getString(R.string.version_desc, pkgInfo.versionName));
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DisplayUtils.onVersionLongClick();
                return true;
            }
        });

        privacyView = (TextView) findViewById(R.id.tv_privacy);
        privacyView.setOnClickListener(this);

        termsView = (TextView) findViewById(R.id.tv_terms);
        termsView.setOnClickListener(this);
    }

    /**
     * Identifies the tapped view by reference against the two link fields set in onCreate. Any
     * other view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (privacyView == view) {
            ViewUtils.openUrl(this, getString(R.string.privacy_policy_page_url));
        } else if (termsView == view) {
            ViewUtils.openUrl(this, getString(R.string.terms_of_service_page_url));
        }
    }
}
