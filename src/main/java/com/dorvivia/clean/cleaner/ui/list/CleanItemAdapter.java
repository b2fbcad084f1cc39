/*
 * Binds a list of JunkItem entries to RecyclerView rows, each showing an icon, a label, an
 * optional version, size text and a checkbox-style toggle. Every row uses the layout returned by
 * getItemViewType. onCreateViewHolder inflates that layout into an ItemViewHolder, and
 * onBindViewHolder fills it from the item at that position. App icons come from the shared
 * BitmapLoader cache; when the cache has no icon, an AppIconTask is submitted while the default
 * icon is shown. Toggle changes and row taps go to the CleanItemListener, and row taps also pass
 * the RecyclerView recorded between attach and detach.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.image.BitmapRequest;
import com.dorvivia.clean.icon.AppIconTask;

import java.util.ArrayList;

public final class CleanItemAdapter extends RecyclerView.Adapter {

    /**
     * Base holder that keeps the inflated root view so a click handler can be attached to the
     * whole row.
     */
    protected static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * ItemViewHolder passes its view type (a layout id) here, so this holds that value rather
         * than an adapter position.
         */
        int position;
        View rootView;

        public BaseViewHolder(View view, int position) {
            super(view);
            this.position = position;
            rootView = view;
        }
    }

    protected static final class ItemViewHolder extends BaseViewHolder {
        ImageView icon;

        TextView label;
        TextView versionLabel;

        TextView sizeLabel;
        ToggleButton checkButton;
        View bottomDivider;
        LinearLayout checkLayout;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            label = (TextView) itemView.findViewById(R.id.item_label);
            versionLabel = (TextView) itemView.findViewById(R.id.item_label_version);
            sizeLabel = (TextView) itemView.findViewById(R.id.text_junk_size);
            checkButton = (ToggleButton) itemView.findViewById(R.id.check_button_section);
            bottomDivider = itemView.findViewById(R.id.v_bottom_divider);
            checkLayout = (LinearLayout) itemView.findViewById(R.id.check_button_section_layout);
        }

    }

    BitmapLoader imageCache;
    /**
     * The caller's list itself is stored, not a copy, so getItemCount and binding see any later
     * changes to it.
     */
    ArrayList<JunkItem> items;
    final CleanItemListener listener;
    private final Context context;
    private Drawable defaultIcon;
    /**
     * Set only while the adapter is attached; it is null after onDetachedFromRecyclerView and is
     * passed as is to onItemDelete.
     */
    RecyclerView recyclerView;

    public CleanItemAdapter(Context context, ArrayList<JunkItem> items, CleanItemListener cleanItemListener) {
        defaultIcon = App.getInstance().getResources().getDrawable(R.drawable.icon_default_apk);
        this.context = context;
        listener = cleanItemListener;
        this.items = items;
        imageCache = BitmapLoader.getInstance(context);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        if (baseViewHolder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            // Reset first because rows are recycled; at the end it is shown again for every row
            // but the last, so with three items rows 0 and 1 get a divider and row 2 does not.
            itemViewHolder.bottomDivider.setVisibility(View.GONE);
            final JunkItem junkItem = this.items.get(position);
            // The version name is shown only for archive items that carry PackageInfo; every other
            // case hides the label so a recycled row does not keep an old version.
            if (junkItem.isArchive) {
                if (junkItem.packageInfo != null) {
                    itemViewHolder.versionLabel.setVisibility(View.VISIBLE);
                    itemViewHolder.versionLabel.setText(junkItem.packageInfo.versionName);
                } else {
                    itemViewHolder.versionLabel.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.versionLabel.setVisibility(View.GONE);
            }
            if (junkItem.packageName != null) {
                PackageInfo packageInfo = junkItem.packageInfo;
                if (packageInfo == null || packageInfo.packageName == null) {
                    itemViewHolder.icon.setImageDrawable(this.defaultIcon);
                    // An empty tag marks the view as showing a final image, with no icon request
                    // submitted for it.
                    itemViewHolder.icon.setTag("");
                } else {
                    Bitmap bitmap = this.imageCache.getBitmap(packageInfo.packageName);
                    if (bitmap == null) {
                        // Show the default icon until the app icon has been loaded
                        BitmapRequest request = new AppIconTask(this.imageCache, packageInfo, itemViewHolder.icon);
                        if (this.defaultIcon != null) {
                            itemViewHolder.icon.setImageDrawable(this.defaultIcon);
                        }
                        // The tag holds the serial of the request submitted for this view; each
                        // rebind overwrites it with either a new serial or an empty string.
                        itemViewHolder.icon.setTag(request.serial);
                        this.imageCache.submit(request);
                    } else {
                        itemViewHolder.icon.setTag("");
                        itemViewHolder.icon.setImageBitmap(bitmap);
                    }
                }
            } else {
                itemViewHolder.icon.setImageDrawable(this.defaultIcon);
                itemViewHolder.icon.setTag("");
            }
            if (junkItem.label != null) {
                itemViewHolder.label.setText(junkItem.label);
            }
            itemViewHolder.sizeLabel.setText(junkItem.sizeText);
            final ToggleButton toggleButton = itemViewHolder.checkButton;
            LinearLayout linearLayout = itemViewHolder.checkLayout;
            // All listeners are cleared before setChecked, so restoring the checked state of a
            // recycled row is not reported to the listener for the row's previous item.
            linearLayout.setOnClickListener(null);
            toggleButton.setOnClickListener(null);
            toggleButton.setOnCheckedChangeListener(null);
            toggleButton.setChecked(junkItem.selected);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Tapping the surrounding layout acts like tapping the toggle, flipping it and
                    // firing the checked-change listener set below.
                    toggleButton.performClick();
                }
            });
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    listener.onItemChecked(junkItem, isChecked);
                }
            });
            itemViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A tap anywhere on the row reports the item together with the recyclerView
                    // field, which is null if the adapter has been detached.
                    listener.onItemDelete(junkItem, recyclerView);
                }
            });
            if (position != this.items.size() - 1) {
                itemViewHolder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the layout resource id from getItemViewType, so it is inflated directly
        // without a lookup.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(viewType, viewGroup, false), viewType);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Returning the layout id as the type gives every row the same type and lets
        // onCreateViewHolder inflate it directly.
        return R.layout.layout_clean_item;
    }

}
