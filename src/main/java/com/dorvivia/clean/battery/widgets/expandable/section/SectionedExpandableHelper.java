/*
 * Flattens an ordered map of section headers and their app lists into one row list that a
 * RecyclerView adapter shows. notifyDataSetChanged rebuilds the rows as each header followed by
 * its apps (only when the section is expanded), then refreshes the adapter. A click goes from the
 * row view, through its adapter position, to onRowClicked. That method flips the header's
 * isExpanded or the app's selected flag, refreshes the list and then tells the ItemClickListener.
 * Sections added with addSection appear only after notifyDataSetChanged is called.
 */
package com.dorvivia.clean.battery.widgets.expandable.section;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.battery.model.AppItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows sections of apps in a RecyclerView: a header row per section, followed by its app rows
 * while it is expanded. Clicking an app toggles its selection, clicking a header its expansion.
 */
public final class SectionedExpandableHelper {
    /**
     * Adapter view types; getItemViewType tells rows apart by their class, not by their index.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Keyed by SectionItem identity, since that class doesn't override equals, so adding two
     * sections with the same name gives two headers. The LinkedHashMap keeps sections in the order
     * they were added.
     */
    private final LinkedHashMap<SectionItem, ArrayList<AppItem>> sections = new LinkedHashMap<>();
    /**
     * Flat list the adapter reads, mixing SectionItem and AppItem rows. It is built from sections
     * and stays out of date until notifyDataSetChanged rebuilds it.
     */
    private final ArrayList<Object> rows = new ArrayList<>();
    private final ItemClickListener listener;
    private final PackageManager packageManager;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public SectionedExpandableHelper(Context context, RecyclerView recyclerView, ItemClickListener listener) {
        this.listener = listener;
        this.packageManager = context.getPackageManager();
        this.adapter = new SectionAdapter(LayoutInflater.from(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public void addSection(String name, String desc, int icon, ArrayList<AppItem> items, boolean isExpanded) {
        // A null list is stored as an empty one, so binding never reads null and the header shows
        // without an arrow.
        sections.put(new SectionItem(name, desc, icon, isExpanded), items != null ? items : new ArrayList<AppItem>());
    }

    public void notifyDataSetChanged() {
        rows.clear();
        for (Map.Entry<SectionItem, ArrayList<AppItem>> entry : sections.entrySet()) {
            rows.add(entry.getKey());
            // Collapsed sections add only their header. Two sections of 3 and 2 apps, with the
            // first collapsed, give rows [header1, header2, app, app].
            if (entry.getKey().isExpanded) {
                rows.addAll(entry.getValue());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onRowClicked(int position) {
        // getAdapterPosition returns NO_POSITION (-1) while the layout is changing, so this range
        // check drops such clicks.
        if (position < 0 || position >= rows.size()) {
            return;
        }
        Object row = rows.get(position);
        if (row instanceof SectionItem) {
            SectionItem section = (SectionItem) row;
            section.isExpanded = !section.isExpanded;
            // Rebuilds every row, because expanding or collapsing shifts all positions after the
            // header.
            notifyDataSetChanged();
            listener.itemClicked(section);
        } else {
            AppItem item = (AppItem) row;
            item.selected = !item.selected;
            // Only this row changes, so one item refresh is enough; the listener sees the flag
            // already flipped.
            adapter.notifyItemChanged(position);
            listener.itemClicked(item);
        }
    }

    private final class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;

        SectionAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof SectionItem ? TYPE_SECTION : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(viewType == TYPE_SECTION ? R.layout.deep_clean_section_item
                    : R.layout.deep_clean_app_item, parent, false);
            // ViewHolder is abstract, hence the empty subclass. The click handler reads the
            // position at click time because the holder is reused for other rows.
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClicked(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            Object row = rows.get(position);
            if (row instanceof SectionItem) {
                SectionItem section = (SectionItem) row;
                ((TextView) view.findViewById(R.id.section_title)).setText(section.name);
                ((TextView) view.findViewById(R.id.section_desc)).setText(section.desc);
                ImageView icon = (ImageView) view.findViewById(R.id.section_icon);
                icon.setImageResource(section.icon);
                icon.setVisibility(section.icon != 0 ? View.VISIBLE : View.GONE);
                View arrow = view.findViewById(R.id.section_arrow);
                // Hides the arrow for a section with no apps, and turns it 90 degrees when the
                // section is expanded.
                arrow.setVisibility(sections.get(section).isEmpty() ? View.GONE : View.VISIBLE);
                arrow.setRotation(section.isExpanded ? 90 : 0);
                return;
            }
            AppItem item = (AppItem) row;
            String packageName = item.taskInfo.packageName;
            ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
            TextView name = (TextView) view.findViewById(R.id.app_name);
            try {
                // A package that isn't installed throws NameNotFoundException. The row then shows
                // the package name and no icon, which also clears an icon left over from a reused
                // view.
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                icon.setImageDrawable(info.loadIcon(packageManager));
                name.setText(info.loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageDrawable(null);
                name.setText(packageName);
            }
            ((CheckBox) view.findViewById(R.id.app_check)).setChecked(item.selected);
        }
    }
}
