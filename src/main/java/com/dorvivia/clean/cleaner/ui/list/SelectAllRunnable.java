/*
 * Switches the section list into selection mode, expands every group and rebinds all rows, so each
 * header gets its listeners and its nested list.
 */
package com.dorvivia.clean.cleaner.ui.list;

import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;

import java.util.ArrayList;

public final class SelectAllRunnable implements Runnable {
    final SectionListController controller;

    public SelectAllRunnable(SectionListController sectionListController) {
        this.controller = sectionListController;
    }

    public final void run() {
        this.controller.adapter.selectionMode = true;

        // The groups are copied out and put back in the same order; only their expanded flag
        // changes.
        ArrayList<JunkGroup> newOrder = new ArrayList<>();
        newOrder.addAll(this.controller.sections);
        this.controller.sections.clear();

        for (JunkGroup group : newOrder) {
            group.expanded = true;
        }

        this.controller.sections.addAll(newOrder);
        // A full rebind is needed because selectionMode decides which listeners each bound row
        // receives.
        this.controller.adapter.notifyDataSetChanged();
    }
}
