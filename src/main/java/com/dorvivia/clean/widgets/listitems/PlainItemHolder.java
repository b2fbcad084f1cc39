/*
 * Shows a plain settings row with only the text the TextItemHolder superclass binds, inflated from
 * the settings_list_item layout. initViews and bindItem add nothing to the superclass behavior.
 */
package com.dorvivia.clean.widgets.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cleanapps.master.R;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.listitem.ItemHolder;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.TextItemHolder;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;

public final class PlainItemHolder extends TextItemHolder {

	public static final class PlainItemFactory implements ItemHolderFactory {
		@Override
		public final ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
			// The parent group is not used; viewType goes to the superclass unchanged.
			return new PlainItemHolder(inflater, viewType);
		}
	}

	private PlainItemHolder(LayoutInflater inflater, int layoutId) {
		super(inflater, layoutId);
	}

	@Override
	public final void initViews() {
		super.initViews();
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflating without a root ignores the layout root's layout attributes, so the row is
		// given full width and content height here.
		View view = inflater.inflate(R.layout.settings_list_item, null);
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public final void bindItem(ListItem listItem, ItemViewHolder itemViewHolder, int groupPosition, int childPosition) {
		super.bindItem(listItem, itemViewHolder, groupPosition, childPosition);
	}
}
