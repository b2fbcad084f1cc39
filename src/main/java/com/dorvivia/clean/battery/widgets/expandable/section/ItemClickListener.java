package com.dorvivia.clean.battery.widgets.expandable.section;

import com.dorvivia.clean.battery.model.AppItem;

/**
 * Told after a row was clicked: an app row (its selection already toggled) or a section header
 * (its expansion already toggled).
 */
public interface ItemClickListener {
    void itemClicked(AppItem item);

    void itemClicked(SectionItem section);
}
