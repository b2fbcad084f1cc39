/*
 * Receives row events: CleanItemAdapter reports toggle changes through onItemChecked and row taps
 * through onItemDelete.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.support.v7.widget.RecyclerView;

import com.dorvivia.clean.cleaner.ui.junk.JunkItem;

public interface CleanItemListener {
    void onItemClick(JunkItem junkItem);
    void onItemChecked(JunkItem junkItem, boolean selectedState);
    void onItemDelete(JunkItem junkItem, RecyclerView recyclerView);
    void onDataChanged();
}
