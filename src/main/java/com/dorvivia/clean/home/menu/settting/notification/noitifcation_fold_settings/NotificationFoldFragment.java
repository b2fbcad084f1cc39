/*
 * Shows a master switch and, while it is on, a list of installed apps that each have their own
 * switch. The master state lives in the is_notification_toggle_checked preference. Turning it on
 * runs InstalledAppsLoader under id 17 in the activity's loader manager. onLoadFinished builds one
 * row per package, checked when the package is in the whitelist. Tapping a row flips it and at
 * once inserts or deletes its whitelist row, using the WhitelistStore created in onLoadFinished.
 */
package com.dorvivia.clean.home.menu.settting.notification.noitifcation_fold_settings;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.home.menu.settting.db.WhitelistDatabase;
import com.dorvivia.clean.home.menu.settting.db.WhitelistStore;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventParams;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.widgets.SwitchCompatEx;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.adapter.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

public final class NotificationFoldFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<PackageInfo>>, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    LinearLayout loadingLayout;
    RecyclerView recyclerView;
    SectionAdapter adapter;
    SwitchCompatEx masterToggle;
    /**
     * Stays null until a load finishes; onLoadFinished creates it.
     */
    WhitelistStore whitelistStore;


    public static NotificationFoldFragment newInstance() {
        NotificationFoldFragment fragment = new NotificationFoldFragment();
        fragment.setArguments(null);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_folder, null, false);
        this.loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rcy_list);
        // The list stays hidden until the loader delivers data.
        this.recyclerView.setVisibility(View.GONE);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new SectionAdapter(getActivity());
        this.adapter.itemClickListener = this;
        this.adapter.headVisible = View.GONE;
        this.adapter.iconVisible = View.VISIBLE;
        this.masterToggle = (SwitchCompatEx) rootView.findViewById(R.id.sc_toggle);
        if (this.masterToggle != null) {
            // The saved state is applied before the listener is attached, so restoring it neither
            // writes the preference nor starts a load.
            this.masterToggle.setChecked(PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked"));
            this.masterToggle.setOnCheckedChangeListener(this);
        }
        ((LinearLayout) rootView.findViewById(R.id.toggle_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NotificationFoldFragment.this.masterToggle.toggle();
            }
        });
        if (PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")) {
            // forceLoad() is needed to start the loader. Id 17 is shared with onCheckedChanged, so
            // both refer to the same loader.
            getActivity().getSupportLoaderManager().initLoader(17, null, this).forceLoad();
            this.loadingLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final Loader<List<PackageInfo>> onCreateLoader(int id, Bundle args) {
        return new InstalledAppsLoader(getContext());
    }

    @Override
    public final void onLoaderReset(Loader<List<PackageInfo>> loader) {
    }

    @Override
    public final void onLoadFinished(Loader<List<PackageInfo>> loader, List<PackageInfo> data) {
        // A null or empty result hides the spinner and leaves the list hidden, so neither one
        // shows.
        if (data == null || data.size() == 0) {
            this.loadingLayout.setVisibility(View.GONE);
            return;
        }
        this.loadingLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        // The adapter is attached only once there is data to show.
        this.recyclerView.setAdapter(this.adapter);
        SectionAdapter adapter = this.adapter;
        this.whitelistStore = new WhitelistStore(getContext());
        // The whitelist is read once here and reused for every row, not queried per package.
        List<String> whitelist = this.whitelistStore.getWhitelistedPackages();
        Resources res = getActivity().getResources();
        List<Pair2<String, List<ListItem>>> sections = new ArrayList();
        List<ListItem> moduleList = new ArrayList(data.size());
        int index = 0;
        for (PackageInfo packageInfo : data) {
            CharSequence label = AppUtils.getAppLabel(packageInfo);
            boolean isWhitelisted = false;
            if (whitelist.size() > 0) {
                isWhitelisted = whitelist.contains(packageInfo.packageName);
            }
            // The package name is stored as the item's detail, which onClick reads back; index is
            // the row's position.
            moduleList.add(new ListItem.CheckableDetailItem(label, packageInfo.packageName, isWhitelisted, index));
            index++;
        }
        sections.add(new Pair2(res.getString(R.string.settings), moduleList));
        adapter.setSections(sections);
    }


    @Override
    public final void onClick(View v) {
        // Only CheckableDetailItem rows react to taps.
        if (v.getTag() != null && (v.getTag() instanceof ListItem.CheckableDetailItem)) {
            ListItem.CheckableDetailItem item = (ListItem.CheckableDetailItem) v.getTag();
            item.toggle();
            String packageName = item.detail;
            View toggleBtn = v.findViewById(R.id.sc_toggle_button);
            // The analytics event and the database write both happen only when the row's
            // ToggleButton is found; the item itself is toggled either way.
            if (toggleBtn != null) {
                ((ToggleButton) toggleBtn).setChecked(item.isChecked());
                boolean isEnabled = item.isChecked();
                String name = item.detail;
                AnalyticsManager.getInstance().trackEvent("event_notification_fold_status_change", new EventParams().put("enable", String.valueOf(isEnabled)).put("package", name).toMap());
                if (item.isChecked()) {
                    if (this.whitelistStore != null) {
                        WhitelistStore whitelistStore = this.whitelistStore;
                        if (whitelistStore.database != null) {
                            // A checked row adds a type-3 row for the package through replace().
                            whitelistStore.database.replace("notification_whitepackage", null, WhitelistDatabase.buildWhitelistValues(packageName));
                        }
                    }
                } else if (this.whitelistStore != null) {
                    WhitelistStore whitelistStore = this.whitelistStore;
                    // An unchecked row deletes every type-3 row with this name. The arguments "3"
                    // and the name fill the two placeholders of WHERE_TYPE_AND_NAME_ARGS.
                    if (whitelistStore.database != null && whitelistStore.isWhitelisted(packageName)) {
                        whitelistStore.database.delete("notification_whitepackage", WhitelistDatabase.WHERE_TYPE_AND_NAME_ARGS, new String[]{Integer.toString(3), packageName});
                    }
                }
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writing the preference also notifies NotificationFoldActivity through its preference
        // listener, which shows or hides its icon.
        PreferenceHelper.getInstance().putBoolean("is_notification_toggle_checked", isChecked);
        AnalyticsManager.getInstance().trackEvent("event_notification_toggle_status_change", new EventParams().put("enable", String.valueOf(isChecked)).toMap());
        if (isChecked) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            // An existing loader for id 17 is reloaded. Otherwise a new one is created, since
            // destroyLoader removed it when the switch last turned off.
            Loader loader = getActivity().getSupportLoaderManager().getLoader(17);
            if (loader != null) {
                loader.forceLoad();
            } else {
                getActivity().getSupportLoaderManager().initLoader(17, null, this).forceLoad();
            }
        } else {
            // Switching off hides the list and drops any pending load; whitelist rows are kept.
            this.loadingLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.GONE);
            getActivity().getSupportLoaderManager().destroyLoader(17);
        }
    }


}
