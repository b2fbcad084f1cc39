/*
 * Adapts an ItemHolder to RecyclerView by passing up its itemView and keeping the holder in
 * content for binding.
 */
package com.dorvivia.clean.widgets.adapter;

import android.support.v7.widget.RecyclerView;

import com.dorvivia.clean.widgets.listitem.ItemHolder;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemHolder content;

    public  ItemViewHolder(ItemHolder item) {
        super(item.itemView);
        this.content = item;
    }
}
