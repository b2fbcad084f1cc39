/*
 * Screen for choosing which apps are locked: it embeds an AppListFragment and acts as that list's
 * selection listener. The list calls isAppSelected to draw each check state and calls onAppToggled
 * when the user flips one. That call locks or unlocks the package through LockManager, shows a
 * toast with the app label and logs the change. Locking while the lock feature is enabled also
 * starts WatchDogService and worker protection, and onNoneSelected turns that protection off
 * again. A separate button opens the pattern-change screen.
 */
package com.dorvivia.clean.applock.settings.demolocklist;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSetLockActivity;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.service.DroidCleanService;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.utils.AppPackageManager;

import java.util.Collections;
import java.util.List;

public final class AppLockListFragment extends BaseFragment implements
        View.OnClickListener, AppListFragment.AppSelectionListener {
    private AppPackageManager packageManager = new AppPackageManager(App.getInstance());

    public static AppLockListFragment newInstance() {
        AppLockListFragment fragment = new AppLockListFragment();

        fragment.setArguments(null);

        return fragment;
    }


    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the returned view.
        View view = layoutInflater.inflate(R.layout.applock_manage_layout, null, false);

        view.findViewById(R.id.changePwdTv).setOnClickListener(this);

        Bundle args = new Bundle();
        // The child list reads this mode value from its arguments.
        args.putInt("mode", 2);

        AppListFragment fragment = AppListFragment.newInstance(args);
        // The listener is set directly on the child before the transaction commits, so the
        // callbacks below are wired before the list starts loading.
        fragment.listener = this;

        // Uses the child fragment manager so the list is created and destroyed along with this
        // fragment.
        getChildFragmentManager().beginTransaction().add(R.id.appListFragment, fragment, null).commit();

        return view;
    }

    @Override
    public final void onClick(View v) {
        Intent createIntent;

        createIntent = KeyguardSetLockActivity.createIntent(
                getActivity(), R.string.change_pattern_password, "event_value_mng"
        );

        // Request code 2; onActivityResult does nothing with it beyond the superclass call.
        startActivityForResult(createIntent, 2);

        AnalyticsManager.getInstance().trackEvent("event_app_lock_change_pwd_button_click");
    }

    @Override
    public final void onListLoaded(List<PackageInfo> list) {
        // Reorders the loaded list in place, so the caller sees the new order in the same list
        // object.
        Collections.sort(list, new AppOrderComparator());
    }

    @Override
    public final boolean isAppSelected(PackageInfo app) {
        return LockManager.isLocked(app.packageName);
    }

    @Override
    public final void onAppToggled(PackageInfo app, boolean selected) {
        if (selected) {
            LockManager.lockPackage(app.packageName);
            Toast.makeText(getActivity(), 
                getString(R.string.applock__locked_prompt)+app.applicationInfo.loadLabel(packageManager.getPackageManager()), 
                Toast.LENGTH_SHORT
            ).show();

            // The service and worker protection start only while locking is globally enabled;
            // otherwise the package is only recorded as locked.
            if (LockManager.isLockEnabled()) {
                try {
                    App.getInstance().startService(
                        new Intent(App.getInstance(), WatchDogService.class));
                    // A SecurityException from either call is swallowed, so the toggle still takes
                    // effect and is logged below.
                    DroidCleanService.setWorkerProtection(App.getInstance(), true);
                } catch (SecurityException ex) {
                }
            }

        } else {
            LockManager.unlockPackage(app.packageName);
            Toast.makeText(getActivity(), getString(R.string.applock__unlocked_prompt)+
                app.applicationInfo.loadLabel(packageManager.getPackageManager()), Toast.LENGTH_SHORT).show();
        }

        // Logs both directions of the toggle with the package name and its label.
        EventLogger.logAppLockCheckState(app.packageName,
                (String) app.applicationInfo.loadLabel(packageManager.getPackageManager()), selected);
    }

    @Override
    public final void onNoneSelected() {
        // Called when no app is left selected, so the worker protection turned on while locking is
        // switched off here.
        DroidCleanService.setWorkerProtection(App.getInstance(), false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
