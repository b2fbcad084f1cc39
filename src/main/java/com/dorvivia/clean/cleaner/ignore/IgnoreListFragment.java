/*
 * Shows the saved ignore groups in a RecyclerView and lets the user remove them one row at a time.
 * onCreateView registers this fragment as the callbacks for loader 16 on the activity's loader
 * manager and forces a load. IgnoreListLoader then reads the groups off the main thread, and
 * onLoadFinished hands the list to the inner adapter. Each row's remove button drops the row from
 * the adapter at once, then deletes the group and its files from the ignore database on a new
 * thread. The loading view and the list swap visibility when a non-empty result arrives.
 */
package com.dorvivia.clean.cleaner.ignore;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;
import com.dorvivia.clean.cleaner.scan.optimize.JunkStatusChecker;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class IgnoreListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<IgnoreRecord>> {

    /**
     * Fallback icon for rows without a package name; it is also passed to BitmapLoader.display for
     * rows that have one.
     */
    private Drawable defaultIcon = App.getInstance().getResources().getDrawable(R.drawable.icon_default_apk);
    /**
     * Created with the fragment and filled by onLoadFinished; until then it holds an empty list,
     * so getItemCount returns 0.
     */
    private IgnoreAdapter adapter = new IgnoreAdapter();
    private LinearLayout loadingLayout = null;
    private RecyclerView recyclerView = null;

    public static IgnoreListFragment newInstance() {
        final IgnoreListFragment fragment = new IgnoreListFragment();
        fragment.setArguments(null);
        return fragment;
    }

    @Override
    public final Loader<List<IgnoreRecord>> onCreateLoader(int id, Bundle args) {
        return new IgnoreListLoader(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The loading view is shown and the list hidden until data arrives. Value 16 here must
        // match the one in onDestroy().
        final View view = inflater.inflate(R.layout.ignorelist_layout, null, false);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.ignore_list);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // IgnoreListLoader does not implement onStartLoading, so initLoader alone would not run
        // loadInBackground; forceLoad starts it. The loader lives on the activity's manager, not
        // the fragment's.
        getActivity().getSupportLoaderManager().initLoader(16, null, this).forceLoad();
        return view;
    }

    @Override
    public final void onLoadFinished(Loader<List<IgnoreRecord>> loader, List<IgnoreRecord> records) {
        // A null or empty result only hides the loading view; the list stays GONE, so the screen
        // is left blank rather than showing an empty list.
        if (records != null && records.size() != 0) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter keeps the loader's list itself, so later removals in the adapter edit
            // that same list.
            adapter.items = records;
            adapter.notifyDataSetChanged();
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoaderReset(Loader<List<IgnoreRecord>> loader) {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The loader was created on the activity's loader manager, which outlives this fragment,
        // so it has to be destroyed there explicitly.
        getActivity().getSupportLoaderManager().destroyLoader(16);
    }

    /**
     * Binds IgnoreRecord rows and handles their remove buttons; onLoadFinished replaces items as a
     * whole.
     */
    public final class IgnoreAdapter extends RecyclerView.Adapter {

        private List<IgnoreRecord> items = new ArrayList<>();

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ignorelist_item_layout, null);
            // Inflating with a null parent drops the item layout's own root params, so full width
            // and wrapped height are set here.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new IgnoreViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holderP, final int position) {
            final IgnoreRecord item = items.get(position);
            final IgnoreViewHolder holder = (IgnoreViewHolder) holderP;
            // Title fallback order: the label of the app named by iconPath (IgnoreManager stores a
            // package name there), then displayName, then path, then an empty string. For example,
            // an empty label, a null displayName and path "cache" show "cache".
            String title = null;
            if (item.iconPath != null) {
                title = AppUtils.getAppLabel(item.iconPath).toString();
            }
            if (title == null || title.length() == 0) {
                if (item.displayName != null) {
                    title = item.displayName;
                } else {
                    if (item.path == null) {
                        title = "";
                    } else {
                        title = item.path;
                    }
                }
            }
            holder.titleView.setText(title);
            // The second line shows the record's title field, which IgnoreManager sets from the
            // junk item's tag.
            holder.pathView.setText(item.title);

            if (item.iconPath != null) {
                BitmapLoader.getInstance(App.getInstance()).display(holder.icon, item.iconPath, defaultIcon);
            } else {
                holder.icon.setImageDrawable(defaultIcon);
            }
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // position is the value captured when this row was last bound, which is why
                    // the rows after it are rebound below.
                    adapter.items.remove(position);
                    adapter.notifyItemRemoved(position);
                    if (position != adapter.items.size()) { // 如果移除的是最后一个，忽略
                        // Rebinds the rows that moved up so their listeners capture their new
                        // positions. For example, with 5 items, removing position 1 leaves 4 and
                        // rebinds positions 1 to 3.
                        adapter.notifyItemRangeChanged(position, adapter.items.size() - position);
                    }

                    // The database work runs off the main thread. The row is already gone from the
                    // list whatever the outcome, and any exception is dropped silently.
                    new Thread() {
                        @Override
                        public final void run() {
                            try {
                                long groupId = item.id;
                                // The group's junk types are fetched first, while its files are
                                // still stored, so each type's scan time can be cleared before
                                // deletion.
                                Set<JunkType> types = IgnoreDao.getIgnoreFileTypes(groupId);
                                for (JunkType type : types) {
                                    JunkStatusChecker.clearScanTime(type);
                                }
                                IgnoreDao.deleteIgnoreFiles(groupId);
                                // The group row is deleted last, after its files.
                                IgnoreDao.deleteIgnoreGroup(groupId);
                            } catch (Exception ignore) {

                            }
                        }
                    }.start();
                    // Logged as soon as the click is handled, before the background deletion
                    // finishes.
                    AnalyticsManager.getInstance().trackEvent("event_junk_general_remove_ignore_item");
                }
            });
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's views once per holder, so binding only sets their content.
         */
        final class IgnoreViewHolder extends RecyclerView.ViewHolder {

            public ImageView icon;
            public TextView titleView, pathView;
            public TextView removeButton;

            public IgnoreViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(R.id.iconIv);
                titleView = (TextView) view.findViewById(R.id.titleTv);
                pathView = (TextView) view.findViewById(R.id.pathTv);
                removeButton = (TextView) view.findViewById(R.id.removeTv);
            }
        }
    }
}
