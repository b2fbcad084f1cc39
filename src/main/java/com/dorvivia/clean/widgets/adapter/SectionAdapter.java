/*
 * Shows titled sections of ListItem rows in a RecyclerView through the SectionedAdapter base.
 * setSections stores the data and refreshes everything. onCreateViewHolder builds holders through
 * the ItemTypes factories. bindHeader and bindItem pass the visibility settings to each holder as
 * a Bundle through restoreState, then bind the group or item. TextItemHolder rows get this adapter
 * as their OffsetProvider.
 */
package com.dorvivia.clean.widgets.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.widgets.listitem.ItemHolder;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.TextItemHolder;
import com.dorvivia.clean.widgets.listitems.ToggleButtonHolder;
import com.dorvivia.clean.widgets.base.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

public final class SectionAdapter extends SectionedAdapter implements TextItemHolder.OffsetProvider {
    public android.view.View.OnClickListener itemClickListener;

    /**
     * These values are read only while binding, so a change shows up on the next bind and not on
     * rows already on screen.
     */
    public int headVisible = View.VISIBLE;
    public int iconVisible = View.VISIBLE;
    private int redPointVisible = View.VISIBLE;

    @Override
    public final void bindHeader(RecyclerView.ViewHolder viewHolder, int section) {
        final ItemViewHolder ivh = (ItemViewHolder)viewHolder;
        final Pair2<String, List<ListItem>> group = sectionOf(section);

        if (ivh.content != null) {
            // Reuses the holder's bundle and clears it, so keys from an earlier bind don't carry
            // over. A fresh bundle is only passed to restoreState and is not stored on the holder.
            // Any exception is swallowed, so the group still binds.
            try {
                Bundle savedState = ivh.content.savedState;
                if(savedState == null) {
                    savedState = new Bundle();
                }else{
                    savedState.clear();
                }
                savedState.putInt("head_visible", headVisible);
                ivh.content.restoreState(savedState);
            }catch (Exception e){
            }

            ivh.content.bindGroup(group, ivh);
        }
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, int section, int index) {
        final ItemViewHolder ivh = (ItemViewHolder)viewHolder;
        final ListItem item = getItem(section, index);

        if (ivh.content != null) {
            // Lets the text holder call offsetFor on this adapter.
            if (ivh.content instanceof TextItemHolder){
                ((TextItemHolder)ivh.content).offsetProvider = this;
            }
            try {
                Bundle savedState = ivh.content.savedState;
                if(savedState == null) {
                    savedState = new Bundle();
                }else{
                    savedState.clear();
                }
                // Same reuse-and-clear scheme as bindHeader, carrying the icon and red point
                // visibility.
                savedState.putInt("item_icon_visible", iconVisible);
                savedState.putInt("item_red_point_visible", redPointVisible);
                ivh.content.restoreState(savedState);
            }catch (Exception e){
            }

            ivh.content.bindItem(item, ivh, section, index);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final ItemHolderFactory factory = ItemTypes.getInstance().getFactory(type);

        ItemHolder holder = factory.createHolder(inflater, parent, type);
        ItemViewHolder ivh = new ItemViewHolder(holder);

        // Header type 8 gets no click listener. Type 7 relies on its factory having built a
        // ToggleButtonHolder and gets the listener both on its row and in clickListener. Every
        // other type gets it on its row view. The listener is read at creation, so set
        // itemClickListener before rows are created.
        switch (type) {
            case 8:
                break;

            case 7:
                if (ivh.content != null && ivh.content.itemView != null) {
                    ToggleButtonHolder toggleButtonHolder = (ToggleButtonHolder)ivh.content;
                    if (toggleButtonHolder != null && toggleButtonHolder.itemView != null) {
                        toggleButtonHolder.itemView.setOnClickListener(itemClickListener);
                        toggleButtonHolder.clickListener = itemClickListener;
                    }
                }
                break;
            default:
                if (ivh.content != null && ivh.content.itemView != null) {
                    ivh.content.itemView.setOnClickListener(itemClickListener);
                }
                break;
        }

        return ivh;
    }

    public  SectionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.sections = new ArrayList<>();
    }

    /**
     * Copies the entries of the given list, so later changes to that outer list don't reach the
     * adapter, but the inner item lists stay shared. Null or empty input leaves no sections.
     */
    public final void setSections(final List<Pair2<String, List<ListItem>>> sections) {
        this.sections.clear();
        if (sections != null && sections.size() > 0)
            this.sections.addAll(sections);

        notifyDataSetChanged();
    }

    /**
     * Returns null when section or index is past the end, and getItemType then maps that null to
     * type 0.
     */
    private ListItem getItem(int section, int index) {

        if (sections == null || section >= sections.size())
            return null;

        if (index >= sectionOf(section).second.size())
            return null;

        return sectionOf(section).second.get(index);
    }

    private Pair2<String, List<ListItem>> sectionOf(int section) {
        if (sections == null || section >= sections.size())
            return null;

        return sections.get(section);
    }

    @Override
    public final long getItemIdAt(int position) {
        return position;
    }

    @Override
    public final int computeSectionCount() {
        if (sections == null)
            return 0;

        return sections.size();
    }

    /**
     * Gives the number of items in a section, for example 3 for a section holding 3 items, or 0
     * for a section past the end.
     */
    @Override
    public final int offsetFor(int section) {
       if (sections == null || section >= sections.size()) {
            return 0;
        } else {
            return sections.get(section).second.size();
        }
    }

    /**
     * Matches case 8, which ItemTypes maps to the head label factory.
     */
    @Override
    public final int getHeaderType() {
        return 8;
    }

    @Override
    public final int getItemCount() {
        return computeItemCount();
    }

    @Override
    public final int getItemType(int section, int indexInSection) {
        ListItem item = getItem(section, indexInSection);
        return ItemTypes.getInstance().getItemType(item);
    }

    private LayoutInflater inflater;
    private List<Pair2<String, List<ListItem>>> sections;
}
