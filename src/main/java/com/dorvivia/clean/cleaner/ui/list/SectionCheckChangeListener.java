/*
 * Expand-toggle handler for a section header: in selection mode it stores the new expanded state
 * on the group, tells the GroupActionListener, and then expands or collapses the nested list.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.widget.CompoundButton;

import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;

final class SectionCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SectionAdapter adapter;
    final JunkGroup group;
    final SectionAdapter.SectionHolder holder;

    SectionCheckChangeListener(SectionAdapter sectionAdapter, JunkGroup junkGroup, SectionAdapter.SectionHolder sectionHolder) {
        this.adapter = sectionAdapter;
        this.group = junkGroup;
        this.holder = sectionHolder;
    }

    public final void onCheckedChanged(CompoundButton button, boolean value) {
        if (this.adapter.selectionMode) {
            this.group.expanded = value;
            adapter.listener.onGroupChecked(this.group, value);
            if (this.group.expanded) {
                // Forcing animateExpand makes a user expand always animate, and passing true
                // rebuilds the nested adapter.
                this.adapter.animateExpand = true;
                this.adapter.expandSection(this.holder, this.group, true);
                return;
            }

            // collapseSection returns early unless expanded is false, which was just set above.
            this.adapter.collapseSection(this.holder, this.group);
        }
    }
}
