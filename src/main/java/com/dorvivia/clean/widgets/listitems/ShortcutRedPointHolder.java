/*
 * Shows a settings row with a superclass text label, a shortcut icon and a red-point count badge,
 * from the settings_list_shortcut_item_rp layout. bindItem takes a ValueItem and sets its arrowRes
 * as the icon. It shows the item's value in the badge only when that value is positive.
 */
package com.dorvivia.clean.widgets.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.listitem.ItemHolder;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.TextItemHolder;

public final class ShortcutRedPointHolder extends TextItemHolder {
    public TextView redPointCount;
    public ImageView shortcutIcon;

    public static final class ShortcutRedPointFactory implements ItemHolderFactory {
        @Override
        public final ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new ShortcutRedPointHolder(inflater, viewType);
        }
    }

    private ShortcutRedPointHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    @Override
    public final void initViews() {
        super.initViews();
        View shortcutIconView = findView(R.id.overflow_item_shortcut);
        if (shortcutIconView != null) {
            this.shortcutIcon = (ImageView) shortcutIconView;
        }
        // Left null when the layout has no view with this id, and bindItem then leaves the badge
        // alone.
        this.redPointCount = (TextView) findView(R.id.red_point_count);
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null root drops the root's layout attributes, so the params are set here.
        View view = inflater.inflate(R.layout.settings_list_shortcut_item_rp, null);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public final void bindItem(ListItem listItem, ItemViewHolder itemViewHolder, int groupPosition, int childPosition) {
        super.bindItem(listItem, itemViewHolder, groupPosition, childPosition);
        if (listItem instanceof ListItem.ValueItem) {
            ListItem.ValueItem valueItem = (ListItem.ValueItem) listItem;
            // Assumes content is a ShortcutRedPointHolder. Other item types get only the
            // superclass binding.
            ShortcutRedPointHolder holder = (ShortcutRedPointHolder) itemViewHolder.content;
			if (holder != null) {
				if (holder.shortcutIcon != null) {
					holder.shortcutIcon.setImageResource(valueItem.arrowRes);
				}
				if (holder.redPointCount != null) {
					// A value of 3 shows the badge with text "3". A value of 0 or any negative
					// value hides it with GONE, so it takes no space in the row.
					if (valueItem.value > 0) {
						holder.redPointCount.setVisibility(View.VISIBLE);
						holder.redPointCount.setText(String.valueOf(valueItem.value));
                        // Ends the method so the hide step below runs only for non-positive
                        // values.
                        return;
                    }
                    holder.redPointCount.setVisibility(View.GONE);
                }
            }
        }
    }
}
