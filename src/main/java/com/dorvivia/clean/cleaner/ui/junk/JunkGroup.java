/*
 * Holds scanned junk entries under one named heading that can be selected and expanded in the junk
 * list. The constructor sums the item sizes once and formats that total into sizeText.
 * getSelectedSize recomputes the sum over only the selected items on each call. setSelected pushes
 * the group flag down to every item, overriding per-item choices.
 */
package com.dorvivia.clean.cleaner.ui.junk;

import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class JunkGroup {
    public ArrayList<JunkItem> items;
    public boolean selected;
    public boolean expanded;
    public String name;
    public String sizeText;
    public CleanType cleanType;
    /**
     * Fixed at construction: adding, removing or resizing items later changes neither this nor
     * sizeText.
     */
    private long totalSize = 0L;

    public JunkGroup(String name, boolean defaultSelect, ArrayList<JunkItem> items, CleanType type) {
        this.name = name;
        this.expanded = false;
        this.selected = defaultSelect;
        this.items = items;
        this.cleanType = type;
        // A null or empty list leaves the total at 0.
        if (items != null && items.size() > 0) {
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                JunkItem item = (JunkItem) iterator.next();
                this.totalSize += item.size;
            }
        }

        this.sizeText = DisplayUtils.formatSize(totalSize);
    }

    /**
     * Items of 100, 200 and 300 bytes with only the 200 one unselected give 400; a null or empty
     * list gives 0.
     */
    public final long getSelectedSize() {
        long size = 0;
        if (items != null && items.size() > 0) {
            for (JunkItem item : items) {
                if (item.selected) {
                    size += item.size;
                }
            }
        }
        return size;
    }


    /**
     * The group flag is stored even when there are no items to update.
     */
    public final void setSelected(boolean sel) {
        this.selected = sel;
        if (this.items != null && this.items.size() > 0) {
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                JunkItem item = (JunkItem) iterator.next();
                item.selected = this.selected;
            }
        }

    }
}
