/*
 * First-time app-lock screen, which hosts an AppListFragment in checkbox mode and acts as its
 * selection listener. The protect button is enabled after a box is checked and disabled once none
 * are. A click stores the checked packages as pending in LockManager and opens the pattern setup
 * screen with request code 1. When that screen returns RESULT_OK, the pending changes are applied,
 * the manage screen replaces this one, and the watchdog service starts if locking is enabled. The
 * list preselects locked or priority packages and is sorted with AppOrderComparator when it loads.
 */
package com.dorvivia.clean.applock.settings.demolocklist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSetLockActivity;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.service.DroidCleanService;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public final class AppLockGuideFragment extends BaseFragment implements View.OnClickListener, AppListFragment.AppSelectionListener {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.applock_guide_layout, null, false);
        this.protectButton = (Button) root.findViewById(R.id.protectBtn);
        // The button stays disabled until onAppToggled reports a checked app.
        this.protectButton.setEnabled(false);
        this.protectButton.setOnClickListener(this);
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        AppListFragment listFragment = (AppListFragment) getChildFragmentManager().findFragmentById(R.id.appListFragment);
        // A child fragment restored by the fragment manager is reused instead of adding a second
        // one.
        boolean restored = listFragment != null;
        if (!restored) {
            listFragment = AppListFragment.newInstance(args);
        }
        // The listener is not saved with the child, so it is reassigned on every view creation,
        // including after a restore.
        listFragment.listener = this;
        if (!restored) {
            getChildFragmentManager().beginTransaction().add(R.id.appListFragment, listFragment, null).commit();
        }
        return root;
    }

    @Override
    public final void onClick(View view) {
        AppListFragment listFragment = (AppListFragment) getChildFragmentManager().findFragmentById(R.id.appListFragment);
        // Package names whose entry in checkedStates is true, collected in map iteration order.
        List packageNames = new ArrayList();
        Iterator entryIterator = listFragment.checkedStates.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            if ((Boolean) entry.getValue()) {
                packageNames.add((String) entry.getKey());
            }
        }

        // The packages are stored as pending before the pattern screen opens; they are applied
        // only in onActivityResult on success.
        LockManager.setPendingPackages(packageNames);
        this.startActivityForResult(KeyguardSetLockActivity.createIntent(this.getActivity(), R.string.app_lock_title, "event_value_guide"), 1);
        // Labels are gathered for analytics only; packages that are no longer installed are
        // skipped, so labels can be shorter than packageNames.
        ArrayList labels = new ArrayList();
        Iterator nameIterator = CleanUtils.nullToEmpty(packageNames).iterator();

        while (nameIterator.hasNext()) {
            String packageName = (String) nameIterator.next();

            try {
                labels.add((String) this.labelLoader.getApplicationInfo(packageName, 0).loadLabel(this.labelLoader.getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        HashMap params = new HashMap();
        params.put("packageNameList", packageNames);
        params.put("labelList", labels);
        AnalyticsManager.getInstance().trackEvent("event_app_lock_protect_button_click", params);
    }

    private Button protectButton;
    private AppPackageManager labelLoader;

    public AppLockGuideFragment() {
        this.protectButton = null;
        this.labelLoader = new AppPackageManager(App.getInstance());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the pattern screen opened in onClick.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Applies the packages saved in onClick now that the pattern has been set.
            LockManager.applyPendingChanges();
            // verify=false, because the user has just set the pattern and should not be asked for
            // it again.
            this.startActivity(AppLockManageActivity.createVerifyIntent(this.getActivity(), false));
            this.getActivity().finish();
            // Zero animations make the switch to the manage screen appear direct.
            this.getActivity().overridePendingTransition(0, 0);
            // A SecurityException while starting the watchdog is ignored, so the result handling
            // still completes.
            if (LockManager.isLockEnabled()) {
                try {
                    App.getInstance().startService(new Intent(App.getInstance(), WatchDogService.class));
                    DroidCleanService.setWorkerProtection(App.getInstance(), true);
                } catch (SecurityException ignored) {
                }
            }
        }

    }

    @Override
    public final boolean isAppSelected(PackageInfo packageInfo) {
        // An app starts checked when it is in PRIORITY_PACKAGES or already locked.
        return ArrayUtils.contains(AppOrderComparator.PRIORITY_PACKAGES, packageInfo.packageName) || LockManager.isLocked(packageInfo.packageName);
    }

    @Override
    public final void onAppToggled(PackageInfo packageInfo, boolean checked) {
        // This only enables the button; turning it off is left to onNoneSelected, after every box
        // is cleared.
        if (checked) {
            this.protectButton.setEnabled(true);
        }

        EventLogger.logAppLockCheckState(packageInfo.packageName, (String) packageInfo.applicationInfo.loadLabel(this.labelLoader.getPackageManager()), checked);
    }

    @Override
    public final void onListLoaded(List<PackageInfo> packages) {
        // Sorts the adapter's own list in place; the adapter is notified after this returns.
        Collections.sort(packages, new AppOrderComparator());
    }

    @Override
    public final void onNoneSelected() {
        this.protectButton.setEnabled(false);
    }

    public static AppLockGuideFragment newInstance() {
        AppLockGuideFragment fragment = new AppLockGuideFragment();
        fragment.setArguments(null);
        return fragment;
    }
}
