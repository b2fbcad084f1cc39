/*
 * Callbacks for actions on a JunkGroup: clicking or checking the group, clicking or deleting one
 * of its items, selecting all of its items, and removing the group.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.support.v7.widget.RecyclerView;

import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;

public interface GroupActionListener {
    void onGroupClick(JunkGroup junkGroup);
    void onGroupChecked(JunkGroup junkGroup, boolean isChecked);
    void onGroupItemClick(JunkGroup junkGroup, JunkItem junkItem);
    void onGroupItemDelete(JunkGroup junkGroup, JunkItem junkItem, RecyclerView recyclerView);
    void onGroupSelectAll(JunkGroup junkGroup, boolean checked);
    void onGroupRemove(JunkGroup junkGroup);
}
