/*
 * An ItemHolder with no view setup and no binding: group binding, item binding and initViews are
 * empty, and bindItem is final, so subclasses supply createView and may add group binding.
 */
package com.dorvivia.clean.widgets.listitem;

import android.view.LayoutInflater;

import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;

import java.util.List;

public abstract class PlaceholderItemHolder extends ItemHolder {
    public PlaceholderItemHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    @Override
    public void bindGroup(Pair2<String, List<ListItem>> section, ItemViewHolder holder) { }

    @Override
    public final void bindItem(ListItem item, ItemViewHolder holderinfo, int groupPosition, int childPosition) { }

    @Override
    public void initViews() { }
}
