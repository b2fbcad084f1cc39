/*
 * Shows installed packages, which AppListLoader delivers through loader id 16, in a RecyclerView,
 * with a loading layout visible until the first result arrives. The "mode" argument selects the
 * row style: 1 gives checkbox rows whose state lives in checkedStates, keyed by package name. 2
 * gives lock icons that ask the listener for each row's state. Changes are reported to the
 * AppSelectionListener. The same listener receives the loaded list before the adapter is notified,
 * so it can reorder that list in place.
 */
package com.dorvivia.clean.applock.settings.demolocklist;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.utils.AppPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AppListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<PackageInfo>> {

    public static AppListFragment newInstance(Bundle args) {
        AppListFragment fragment = new AppListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Supplied by the hosting screen. isAppSelected seeds each row's initial state, and the other
     * methods report toggles, an all-unchecked state and the loaded list.
     */
    public interface AppSelectionListener {
        boolean isAppSelected(PackageInfo packageInfo);

        void onAppToggled(PackageInfo packageInfo, boolean checked);

        void onNoneSelected();

        void onListLoaded(List<PackageInfo> packages);
    }

    @Override
    public final void onLoadFinished(Loader<List<PackageInfo>> loader, List<PackageInfo> result) {
        List packages = (List) result;
        // Set even for an empty result, so onResume will not retry a load that returned nothing.
        this.loaded = true;
        // On a null or empty result only the loading layout is hidden; the RecyclerView stays
        // GONE, so nothing is shown.
        if (packages != null && packages.size() != 0) {
            this.loadingLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            // The loader's list object is stored as is, so sorting done in onListLoaded changes
            // the order the adapter shows.
            this.adapter.packages = packages;
            if (this.listener != null) {
                this.listener.onListLoaded(this.adapter.packages);
            }

            this.adapter.notifyDataSetChanged();
        } else {
            this.loadingLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public final Loader<List<PackageInfo>> onCreateLoader(int id, Bundle args) {
        return new AppListLoader(this.getContext());
    }

    @Override
    public final void onLoaderReset(Loader<List<PackageInfo>> loader) {
    }

    public final class AppAdapter extends RecyclerView.Adapter {
        private List<PackageInfo> packages = new ArrayList<>();

        @Override
        public final int getItemCount() {
            return this.packages.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows default to the unlocked icon; mode 2 switches to the locked icon only when
            // isAppSelected returns true.
            int lockIcon = R.drawable.icon_app_unlocked;
            final PackageInfo info = this.packages.get(position);
            AppViewHolder viewHolder = (AppViewHolder) holder;
            // A null package name cannot be passed to the bitmap loader, so the default icon is
            // shown directly.
            if (info.packageName != null) {
                BitmapLoader.getInstance(App.getInstance()).display(viewHolder.iconView, info.packageName, AppListFragment.this.defaultIcon);
            } else {
                viewHolder.iconView.setImageDrawable(AppListFragment.this.defaultIcon);
            }

            String label = info.applicationInfo.loadLabel(AppListFragment.this.packageLabelCache.getPackageManager()).toString();
            viewHolder.titleView.setText(label);
            CompoundButton.OnCheckedChangeListener checkListener;
            if (AppListFragment.this.mode == 1) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // A new listener is created for each bind. It is attached before setChecked, so if
                // the recycled box changes state, onCheckedChanged runs with this row's stored
                // value and reports it.
                checkListener = new AppListFragment.CheckChangeListener((byte) 0);
                ((AppListFragment.CheckChangeListener) checkListener).packageInfo = info;
                viewHolder.checkBox.setOnCheckedChangeListener(checkListener);
                // The state is seeded once per package from isAppSelected, or false with no
                // listener; later binds reuse the map value so user toggles survive scrolling.
                if (!AppListFragment.this.checkedStates.containsKey(info.packageName)) {
                    if (AppListFragment.this.listener != null) {
                        AppListFragment.this.checkedStates.put(info.packageName, AppListFragment.this.listener.isAppSelected(info));
                    } else {
                        AppListFragment.this.checkedStates.put(info.packageName, false);
                    }
                }

                viewHolder.checkBox.setChecked(AppListFragment.this.checkedStates.get(info.packageName));
                viewHolder.lockStatusView.setVisibility(View.INVISIBLE);
            } else if (AppListFragment.this.mode == 2) {
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
                viewHolder.lockStatusView.setVisibility(View.VISIBLE);
                if (AppListFragment.this.listener != null) {
                    boolean selected = AppListFragment.this.listener.isAppSelected(info);
                    if (selected) {
                        lockIcon = R.drawable.icon_app_locked;
                    }

                    viewHolder.lockStatusView.setBackgroundResource(lockIcon);
                    LockClickListener clickListener = new LockClickListener((byte) 0);
                    // The click carries the opposite of the current state. For example, a locked
                    // row sends onAppToggled(info, false).
                    clickListener.locked = !selected;
                    clickListener.packageInfo = info;
                    viewHolder.lockStatusView.setOnClickListener(clickListener);
                } else {
                    viewHolder.lockStatusView.setBackgroundResource(R.drawable.icon_app_unlocked);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so its width (MATCH_PARENT) and height
            // (WRAP_CONTENT) are set here.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.applock_item_layout, null);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new AppViewHolder(itemView);
        }

        /**
         * Caches the four views of one row, found once by id, so binding does not search the
         * layout again.
         */
        final class AppViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;

            public TextView titleView;
            public CheckBox checkBox;
            public ImageView lockStatusView;

            public AppViewHolder(View itemView) {
                super(itemView);
                this.iconView = (ImageView) itemView.findViewById(R.id.iconIv);
                this.titleView = (TextView) itemView.findViewById(R.id.titleTv);
                this.checkBox = (CheckBox) itemView.findViewById(R.id.suggestCb);
                this.lockStatusView = (ImageView) itemView.findViewById(R.id.lockStatusIv);
            }
        }
    }

    /**
     * Records a checkbox change in checkedStates, forwards it to the listener, and calls
     * onNoneSelected when every entry is false.
     */
    private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private PackageInfo packageInfo;

        private CheckChangeListener() {
            this.packageInfo = null;
        }

        CheckChangeListener(byte unused) {
            this();
        }

        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            AppListFragment.this.checkedStates.put(this.packageInfo.packageName, isChecked);
            if (AppListFragment.this.listener != null) {
                AppListFragment.this.listener.onAppToggled(this.packageInfo, isChecked);
            }

            Iterator iterator = AppListFragment.this.checkedStates.values().iterator();

            // Notify only when no app is checked any more
            Boolean checked;
            // The loop stops at the first true value without notifying. For example, {a=false,
            // b=true} stops at b, while {a=false} reaches the end and calls onNoneSelected.
            do {
                if (!iterator.hasNext()) {
                    if (AppListFragment.this.listener != null) {
                        AppListFragment.this.listener.onNoneSelected();
                    }
                    break;
                }

                checked = (Boolean) iterator.next();
            } while (!checked);

        }
    }

    /**
     * Reports the requested lock state for one row and then rebinds every row, so each icon asks
     * isAppSelected again.
     */
    private final class LockClickListener implements View.OnClickListener {
        private boolean locked;
        private PackageInfo packageInfo;

        private LockClickListener() {
            this.locked = false;
            this.packageInfo = null;
        }

        LockClickListener(byte unused) {
            this();
        }

        @Override
        public final void onClick(View view) {
            if (AppListFragment.this.listener != null) {
                AppListFragment.this.listener.onAppToggled(this.packageInfo, this.locked);
            }

            // A full refresh is needed because this listener does not change the icon itself.
            AppListFragment.this.adapter.notifyDataSetChanged();
        }
    }

    private AppAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;

    /**
     * Used only for its PackageManager when loading app labels.
     */
    private AppPackageManager packageLabelCache;

    /**
     * Stays -1 until onCreateView reads the arguments; with -1, onBindViewHolder sets the icon and
     * title only.
     */
    private int mode;
    private Drawable defaultIcon;
    AppListFragment.AppSelectionListener listener;

    /**
     * Package-visible so the hosting fragment can read which packages are checked when the user
     * confirms.
     */
    Map<String, Boolean> checkedStates;
    private boolean loaded;

    public AppListFragment() {
        this.adapter = new AppListFragment.AppAdapter();
        this.recyclerView = null;
        this.loadingLayout = null;
        this.packageLabelCache = new AppPackageManager(App.getInstance());
        this.mode = -1;
        this.defaultIcon = App.getInstance().getResources().getDrawable(R.drawable.icon_default_apk);
        this.listener = null;
        this.checkedStates = new HashMap<>();
        this.loaded = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold an Integer under "mode"; a missing value fails when it is
        // unboxed.
        this.mode = (Integer) this.getArguments().get("mode");
        View root = inflater.inflate(R.layout.settings_layout, null, false);
        this.loadingLayout = (LinearLayout) root.findViewById(R.id.loading_layout);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.rcy_list);
        this.recyclerView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // The list changes only in content, not in RecyclerView size, so fixed size is allowed.
        this.recyclerView.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(this.recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        this.recyclerView.addItemDecoration(divider);
        this.recyclerView.setAdapter(this.adapter);
        // Loader id 16 is the same id used in onResume() and onDestroy().
        this.getActivity().getSupportLoaderManager().initLoader(16, null, this).forceLoad();
        return root;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Reloads only while no result has arrived; an existing loader is forced to load again
        // instead of being recreated.
        if (!this.loaded) {
            if (this.getActivity().getSupportLoaderManager().getLoader(16) != null) {
                this.getActivity().getSupportLoaderManager().getLoader(16).forceLoad();
            } else {
                this.getActivity().getSupportLoaderManager().initLoader(16, null, this).forceLoad();
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The loader is registered with the activity's LoaderManager, so it is removed here
        // explicitly rather than with the fragment.
        this.getActivity().getSupportLoaderManager().destroyLoader(16);
    }
}
