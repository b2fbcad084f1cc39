/*
 * Shows a group header label in an expandable list, using the add_apk_head layout. bindGroup
 * writes the group's first value into the label and applies the holder's stored visibility, which
 * restoreState can change from a bundle. It acts only when the ItemViewHolder's content is a
 * HeadLabelHolder.
 */
package com.dorvivia.clean.widgets.listitems;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.listitem.ItemHolder;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.PlaceholderItemHolder;

import java.util.List;

public final class HeadLabelHolder extends PlaceholderItemHolder {
    private TextView label;
    /**
     * Defaults to VISIBLE and is replaced only by restoreState.
     */
    private int visibility = View.VISIBLE;

    public static final class HeadLabelFactory implements ItemHolderFactory {
        @Override
        public final ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new HeadLabelHolder(inflater, viewType);
        }
    }

    private HeadLabelHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    @Override
    public final void initViews() {
        super.initViews();
        this.label = (TextView) findView(R.id.tv_label);
    }

    @Override
    public final View createView(LayoutInflater inflater) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = inflater.inflate(R.layout.add_apk_head, null);
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public final void bindGroup(Pair2<String, List<ListItem>> group, ItemViewHolder itemViewHolder) {
        if (itemViewHolder.content instanceof HeadLabelHolder) {
            HeadLabelHolder holder = (HeadLabelHolder) itemViewHolder.content;
            if (holder.label != null) {
                // A null group shows an empty label.
                holder.label.setText(group != null ? group.first : "");
                // Uses the visibility stored on the content holder, not on the instance bindGroup
                // is called on.
                holder.label.setVisibility(holder.visibility);
            }
        }
    }

    @Override
    public final void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        if (bundle != null) {
            try {
                // Bundle.getInt returns 0 when the key is absent, and 0 equals View.VISIBLE, so a
                // bundle without "head_visible" makes the label visible. An exception leaves the
                // old value.
                this.visibility = bundle.getInt("head_visible");
            } catch (Exception e) {
            }
        }
    }
}
