/*
 * Owns the outer list of junk groups: it installs a single-column GridLayoutManager and a
 * SectionAdapter over its sections list, and serves as that adapter's GroupActionListener. Most
 * group events are forwarded to the external callback when one is set, while expand changes are
 * written onto the group held in sections. removeIgnoredItem removes rows from a group's nested
 * list and lets the nested adapter's listener handle the size refresh or the group's removal.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dorvivia.clean.cleaner.ui.junk.ItemState;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;

import java.util.ArrayList;

public final class SectionListController implements GroupUpdateListener, GroupActionListener {
    public SectionAdapter adapter;
    /**
     * Passed by reference to the adapter, so changes here need a matching adapter notify call.
     */
    public ArrayList<JunkGroup> sections = new ArrayList<>();
    /**
     * May be null; each forwarding method checks it first.
     */
    private GroupActionListener callback;

    public SectionListController(Context context, RecyclerView recyclerView, GroupActionListener groupActionListener) {
        this.callback = groupActionListener;
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);

        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new SectionAdapter(context, sections, layoutManager, this);
        recyclerView.setAdapter(this.adapter);
    }

    public final void onGroupChecked(JunkGroup junkGroup, boolean state) {
        // indexOf gives -1 for a group not in the list and get then throws, so the group must be
        // present.
        sections.get(sections.indexOf(junkGroup)).expanded = state;

        // The list is cleared and refilled with the same groups in the same order, and the adapter
        // is not notified here.
        ArrayList<JunkGroup> newList = new ArrayList<>();
        newList.addAll(sections);
        sections.clear();
        sections.addAll(newList);
    }

    public final void onGroupSelectAll(JunkGroup junkGroup, boolean state) {
        if (callback != null) {
            callback.onGroupSelectAll(junkGroup, state);
        }
    }

    public final void onGroupRemove(JunkGroup junkGroup) {
        if (this.callback != null) {
            this.callback.onGroupRemove(junkGroup);
        }
    }

    public final void onGroupClick(JunkGroup junkGroup) {
        if (callback != null) {
            callback.onGroupClick(junkGroup);
        }
    }

    public final void onGroupItemClick(JunkGroup junkGroup, JunkItem junkItem) {
        if (callback != null) {
            callback.onGroupItemClick(junkGroup, junkItem);
        }
    }

    public final void onGroupItemDelete(JunkGroup junkGroup, JunkItem junkItem, RecyclerView recyclerView) {
        if (callback != null) {
            callback.onGroupItemDelete(junkGroup, junkItem, recyclerView);
        }
    }

    public final void onGroupUpdated(JunkGroup junkGroup) {
    }

    /**
     * Removes junkItem from a nested list's CleanItemAdapter when its state is Ignored or
     * forceRemove is set; a null list does nothing.
     */
    public static void removeIgnoredItem(JunkItem junkItem, RecyclerView recyclerView, boolean forceRemove) {
        if (recyclerView != null) {
            CleanItemAdapter adapter = (CleanItemAdapter) recyclerView.getAdapter();
            if (junkItem.state == ItemState.Ignored || forceRemove) {
                int itemIndex = adapter.items.indexOf(junkItem);
                // An item not in the list gives -1 and nothing is removed.
                if (itemIndex >= 0 && itemIndex < adapter.getItemCount()) {
                    adapter.items.remove(itemIndex);
                    adapter.notifyItemRemoved(itemIndex);
                    // An emptied list makes onDataChanged remove the whole group; otherwise
                    // onItemClick recomputes the group size and shrinks the list.
                    if (adapter.items.size() == 0) {
                        if (adapter.listener != null) {
                            adapter.listener.onDataChanged();
                        }
                    } else if (adapter.listener != null) {
                        adapter.listener.onItemClick(junkItem);
                    }
                }
            }
        }
    }
}
