/*
 * Builds the lock screen page that leads the user to notification access. createView inflates the
 * layout and routes the guide button and the back area to onClick. The guide button opens the
 * system notification access settings, and the back area switches the host to page 1. Each resume
 * asks the host to refresh its pages.
 */
package com.dorvivia.clean.lockscreen;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cleanapps.master.R;
import com.dorvivia.clean.utils.AppUtils;

public final class CleanPresenter extends LockScreenPage implements View.OnClickListener {

    public CleanPresenter(LockScreenHost host) {
        super(host);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the returned root is attached later by the fragment.
        View view = inflater.inflate(R.layout.notification_clean_fragment, null, false);
        Button button = (Button) view.findViewById(R.id.guide_button);
        button.setOnClickListener(this);
        RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_button:
                if (!AppUtils.openNotificationAccessSettings(getContext())) {
                    return;
                }
                return;
            case R.id.rl_back:
                // Page index 1 of the host's pages.
                host.setCurrentPage(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ps-ad", "onResume");
        // Runs on every resume, including the return from the settings screen that the guide
        // button opens.
        host.refreshPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
