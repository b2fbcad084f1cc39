/*
 * Lets the user choose which installed apps go on the user whitelist. onCreateView shows a loading
 * panel and starts InstalledAppsLoader. onLoadFinished turns each returned package into a
 * checkable row, checked if the package is in WhitelistDao's user whitelist, and shows all rows in
 * one section. Tapping a row flips its check, updates its switch, and adds or removes the package
 * in the user whitelist, logging an analytics event on add. onDestroy destroys the loader.
 */
package com.dorvivia.clean.home.menu.whitelist;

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
import android.widget.LinearLayout;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.boost.whitelist.WhitelistDao;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.widgets.SwitchCompatEx;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.adapter.SectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：设置--优化--白名单
 */

public final class WhiteListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    LinearLayout loadingLayout;
    RecyclerView recyclerView;
    SectionAdapter settingsAdapter;
    /**
     * Created only in onLoadFinished for a non-empty list, in the same step that attaches the
     * adapter, so it is set before any row can be clicked.
     */
    WhitelistDao whiteListManager;

    public static WhiteListFragment newInstance() {

        WhiteListFragment fragment = new WhiteListFragment();
        fragment.setArguments(null);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_layout, null, false);

        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        // The loading panel stays up and the list stays hidden until onLoadFinished receives a
        // non-empty list.
        loadingLayout.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcy_list);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        // The adapter is attached to the list only in onLoadFinished, once data has arrived.
        settingsAdapter = new SectionAdapter(getActivity());
        settingsAdapter.itemClickListener = itemClickListener;
        settingsAdapter.headVisible = View.GONE;
        settingsAdapter.iconVisible = View.VISIBLE;
        LoaderManager manager = getActivity().getSupportLoaderManager();
        // onDestroy uses the same loader id. forceLoad starts the background work, because
        // InstalledAppsLoader does not begin loading on its own when started.
        manager.initLoader(16, null, this).forceLoad();
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LoaderManager manager = getActivity().getSupportLoaderManager();
        // Destroying the loader stops its result from arriving after the fragment is gone.
        manager.destroyLoader(16);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only rows tagged with a CheckableLinkItem react; any other view carrying this
            // listener is ignored.
            if (v.getTag() == null || !(v.getTag() instanceof ListItem.CheckableLinkItem)) {
                return;
            }
            ListItem.CheckableLinkItem item = (ListItem.CheckableLinkItem) v.getTag();
            // The item flips before the switch is updated, so the switch and the whitelist call
            // both follow the new state.
            item.toggle();
            String packageName = item.link;
            View childStateView = v.findViewById(R.id.sc_toggle);

            // If the row has no sc_toggle child, the item's state still flips but the whitelist is
            // not written.
            if (childStateView != null) {
                ((SwitchCompatEx) childStateView).setChecked(item.isChecked());
                if (item.isChecked()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("package", packageName);
                    AnalyticsManager.getInstance().trackEvent("event_on_add_app", params);
                    whiteListManager.addUser(packageName);
                } else {
                    whiteListManager.removeUser(packageName);
                }
            }
        }
    };

    @Override
    public final Loader<List<PackageInfo>> onCreateLoader(int id, Bundle args) {
        Loader<List<PackageInfo>> loader = new InstalledAppsLoader(getContext());
        return loader;
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {

        List<PackageInfo> apps = (List<PackageInfo>) data;
        // A null or empty result hides the loading panel but leaves the list hidden, so neither is
        // shown.
        if (apps == null || apps.size() == 0) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(settingsAdapter);

            whiteListManager = new WhitelistDao(getContext());
            ArrayList<String> usersList = whiteListManager.getUserWhitelist();

            Resources resources = getActivity().getResources();
            List sections = new ArrayList<>();

            List userItems = new ArrayList<>(apps.size());

            // The counter starts at 0 and follows the loader's sorted order.
            int i = 0;
            for (PackageInfo pi:apps) {
                CharSequence icon = AppUtils.getAppLabel(pi);
                // Rows start checked for packages already in the user whitelist, so a reload shows
                // the saved choices.
                boolean isChecked = usersList.contains(pi.packageName);
                userItems.add(new ListItem.CheckableLinkItem(icon, pi.packageName, isChecked, i++));

            }
            // All apps go into a single section titled with the settings string.
            sections.add(new Pair2(resources.getString(R.string.settings), userItems));

            settingsAdapter.setSections(sections);
        }
    }
}
