/*
 * Shows a settings row with a superclass text label and a shortcut icon, from the
 * settings_list_shortcut_item layout. bindItem takes an ArrowItem and puts its arrowRes drawable
 * into the icon on the holder held in the ItemViewHolder's content. Other item types get only the
 * superclass binding.
 */
package com.dorvivia.clean.widgets.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cleanapps.master.R;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.listitem.ItemHolder;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.TextItemHolder;

public final class ShortcutIconHolder extends TextItemHolder {
    public ImageView shortcutIcon;

    public static final class ShortcutIconFactory implements ItemHolderFactory {
        @Override
        public final ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new ShortcutIconHolder(inflater, viewType);
        }
    }

    private ShortcutIconHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    @Override
    public final void initViews() {
        super.initViews();
        View shortcutIconView = findView(R.id.overflow_item_shortcut);
        if (shortcutIconView != null) {
            // The cast has no type check, so a view with this id that is not an ImageView throws
            // ClassCastException.
            this.shortcutIcon = (ImageView) shortcutIconView;
        }
    }

    @Override
    public final View createView(LayoutInflater inflater) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a null root the layout's root params are dropped, so full width and wrap-content
		// height are set explicitly.
		View view = inflater.inflate(R.layout.settings_list_shortcut_item, null);
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public final void bindItem(ListItem listItem, ItemViewHolder itemViewHolder, int groupPosition, int childPosition) {
		super.bindItem(listItem, itemViewHolder, groupPosition, childPosition);
		if (listItem instanceof ListItem.ArrowItem) {
			ListItem.ArrowItem arrowItem = (ListItem.ArrowItem) listItem;
			// Assumes content is a ShortcutIconHolder. A null content or a missing icon view
			// leaves the image unchanged.
			ShortcutIconHolder holder = (ShortcutIconHolder) itemViewHolder.content;
			if (holder != null && holder.shortcutIcon != null) {
				holder.shortcutIcon.setImageResource(arrowItem.arrowRes);
			}
        }
    }
}
