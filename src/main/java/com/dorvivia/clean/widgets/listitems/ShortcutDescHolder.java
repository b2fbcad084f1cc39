/*
 * Shows a settings row with a superclass text label, a shortcut icon and a description, built from
 * the settings_list_shortcut_item_ex layout. initViews finds the icon and description views.
 * bindItem fills them from a ShortcutItem's icon resource and name, on the holder kept in the
 * ItemViewHolder's content.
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

public final class ShortcutDescHolder extends TextItemHolder {
	public TextView description;
	public ImageView shortcutIcon;

    public static final class ShortcutDescFactory implements ItemHolderFactory {
        @Override
        public final ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new ShortcutDescHolder(inflater, viewType);
        }
    }

    private ShortcutDescHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    @Override
    public final void initViews() {
        super.initViews();
        View shortcutIconView = findView(R.id.overflow_item_shortcut);
        if (shortcutIconView != null) {
            // The cast has no type check, so a view with this id that is not an ImageView throws
            // ClassCastException here.
            this.shortcutIcon = (ImageView) shortcutIconView;
        }
        this.description = (TextView) findView(R.id.tv_desc);
    }

	@Override
	public final View createView(LayoutInflater inflater) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Null-root inflation discards the root's layout attributes, and these params give the row
		// full width and content height.
		View view = inflater.inflate(R.layout.settings_list_shortcut_item_ex, null);
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public final void bindItem(ListItem listItem, ItemViewHolder itemViewHolder, int groupPosition, int childPosition) {
        super.bindItem(listItem, itemViewHolder, groupPosition, childPosition);
        // Any other item type leaves shortcutIcon and the description unchanged.
        if (listItem instanceof ListItem.ShortcutItem) {
            ListItem.ShortcutItem shortcutItem = (ListItem.ShortcutItem) listItem;
            // The cast assumes content is a ShortcutDescHolder. A null content skips both views,
            // and each view is set only if initViews found it.
            ShortcutDescHolder holder = (ShortcutDescHolder) itemViewHolder.content;
            if (holder != null) {
                if (holder.shortcutIcon != null) {
                    holder.shortcutIcon.setImageResource(shortcutItem.shortcutIcon);
                }
                if (holder.description != null) {
                    holder.description.setText(shortcutItem.shortcutName);
                }
            }
        }
    }
}
