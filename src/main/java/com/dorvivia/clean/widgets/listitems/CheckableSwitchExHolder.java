/*
 * Shows a list row with a superclass text label, a description line and a SwitchCompatEx toggle,
 * using the settings_list_checkable_item_ex layout. The factory builds the holder, createView
 * inflates the row, and initViews finds the description and toggle views. bindItem then copies a
 * CheckableTextItem's text and checked state onto the holder stored in the ItemViewHolder's
 * content.
 */
package com.dorvivia.clean.widgets.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.widgets.SwitchCompatEx;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.listitem.ItemHolder;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.TextItemHolder;

public final class CheckableSwitchExHolder extends TextItemHolder {
	public SwitchCompatEx toggle;
	public TextView description;

	public static final class CheckableSwitchExFactory implements ItemHolderFactory {
		@Override
		public final ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
			// The parent group is not used; viewType goes to the superclass unchanged.
			return new CheckableSwitchExHolder(inflater, viewType);
		}
	}

	private CheckableSwitchExHolder(LayoutInflater inflater, int layoutId) {
		super(inflater, layoutId);
	}

	@Override
	public final void initViews() {
		super.initViews();
		View toggleView = findView(R.id.sc_toggle);
		// The toggle is kept only when the found view really is a SwitchCompatEx. Otherwise the
		// field stays null and bindItem skips setting the checked state.
		if (toggleView != null && toggleView instanceof SwitchCompatEx) {
			toggle = (SwitchCompatEx) toggleView;
		}
		description = (TextView) findView(R.id.tv_desc);
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflating with a null root drops the layout's own root layout attributes, so full-width,
		// wrap-height params are set by hand before the view is returned.
		View view = inflater.inflate(R.layout.settings_list_checkable_item_ex, null);
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public final void bindItem(ListItem listItem, ItemViewHolder itemViewHolder, int groupPosition, int childPosition) {
		super.bindItem(listItem, itemViewHolder, groupPosition, childPosition);
		if (listItem instanceof ListItem.CheckableTextItem) {
			ListItem.CheckableTextItem checkableTextItem = (ListItem.CheckableTextItem) listItem;
			// Binding writes to the holder in itemViewHolder.content, not to this instance, and
			// the cast throws ClassCastException if content holds another holder type. Items that
			// are not CheckableTextItem get only the superclass binding.
			CheckableSwitchExHolder holder = (CheckableSwitchExHolder) itemViewHolder.content;
            boolean checked;
			if (holder != null && holder.description != null) {
				holder.description.setText(checkableTextItem.text);
			}
			if (checkableTextItem instanceof ListItem.CheckableTextItem) {
                checked = ((ListItem.CheckableTextItem) checkableTextItem).isChecked();
			} else {
                checked = false;
			}
			if (itemViewHolder.content != null) {
				CheckableSwitchExHolder toggleHolder = (CheckableSwitchExHolder) itemViewHolder.content;
				if (toggleHolder != null && toggleHolder.toggle != null) {
                    toggleHolder.toggle.setChecked(checked);
				}
			}
		}
	}
}
