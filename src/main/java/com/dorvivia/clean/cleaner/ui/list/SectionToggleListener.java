/*
 * Select-all handler for a section header's check button. It works only in selection mode and once
 * the nested list has an adapter. It applies the header's checked state to the group, redraws the
 * item rows and reports the result to the GroupActionListener.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.cleanapps.master.R;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;

final class SectionToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SectionAdapter adapter;
    final SectionAdapter.SectionHolder holder;
    final JunkGroup group;
    final ToggleButton checkButton;

    SectionToggleListener(SectionAdapter sectionAdapter, SectionAdapter.SectionHolder sectionHolder, JunkGroup junkGroup, ToggleButton toggleButton) {
        this.adapter = sectionAdapter;
        this.holder = sectionHolder;
        this.group = junkGroup;
        this.checkButton = toggleButton;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Read without the double negative: proceed only if selection mode is on and the nested
        // list and its adapter both exist.
        if (!(!this.adapter.selectionMode || this.holder.itemList == null || this.holder.itemList.getAdapter() == null)) {
            int selectedCount = SectionAdapter.countSelectedItems(this.group);
            // A click on a partly selected header always resolves to selecting all: the background
            // returns to the normal toggle and the button is forced on. For example, with 2 of 5
            // selected the click unchecks the button, setChecked(true) turns it back on, and all 5
            // end up selected.
            if (selectedCount > 0 && selectedCount < this.group.items.size()) {
                Drawable icon = ResourcesCompat.getDrawable(this.adapter.context.getResources(), R.drawable.check_section_toggle, null);
                this.checkButton.setBackgroundDrawable(icon);
                this.checkButton.setChecked(true);
            }
            // Applies the header state to the group, then redraws the inner rows. The listener
            // receives the header's final checked state.
            this.group.setSelected(this.checkButton.isChecked());
            this.holder.itemList.getAdapter().notifyDataSetChanged();
            if (this.adapter.listener != null) {
                this.adapter.listener.onGroupSelectAll(this.group, this.checkButton.isChecked());
            }
        }
    }
}
