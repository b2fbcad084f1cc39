/*
 * Shows a guide screen that sends the user to the system notification access settings. Building
 * the view logs a show event and stores 4 under "current_operation". One button logs a click,
 * opens the settings page and then finishes the hosting activity. The lifecycle overrides only
 * call through to the base class.
 */
package com.dorvivia.clean.home.menu.settting.notification.notification_ops_guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

/**
 * This fragment provide a guide view for the user to the notification center access page
 */
public final class NotificationGuideFragment extends BaseFragment {
    public static NotificationGuideFragment newInstance() {
        NotificationGuideFragment
                fragment = new NotificationGuideFragment();
        // No arguments are passed; the fragment needs no input to build its view.
        fragment.setArguments(null);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        AnalyticsManager.getInstance().trackEvent("event_on_notification_guide_show");
        // Written on every view creation, so recreating the view rewrites the value each time, not
        // only on the first show.
        PreferenceHelper.getInstance().putInt("current_operation", 4);
        // Inflated without a parent, so the layout root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.notification_center, null, false);
        Button startButton = (Button) view.findViewById(R.id.guide_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent("event_on_click_open_notification_access");
                AppUtils.openNotificationAccessSettings(getActivity());
                // The activity is finished after the settings page is launched, so this guide is
                // not left on the back stack; the null check skips finish() when the fragment is
                // no longer attached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
