/*
 * Makes a click on a section body flip its expand toggle, but only in selection mode.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.view.View;
import android.widget.ToggleButton;

final class ItemCheckClickListener implements View.OnClickListener {
    final SectionAdapter adapter;
    final ToggleButton button;

    ItemCheckClickListener(SectionAdapter sectionAdapter, ToggleButton toggleButton) {
        this.adapter = sectionAdapter;
        this.button = toggleButton;
    }

    public final void onClick(View view) {
        if (this.adapter.selectionMode) {
            // The toggle's checked-change listener then does the actual expand or collapse.
            this.button.setChecked(!this.button.isChecked());
        }
    }
}
