package com.dorvivia.clean.battery.widgets.expandable.section;

/**
 * Header of one section of the result list: title, description, icon and whether its apps show.
 */
public final class SectionItem {
    public final String name;
    public final String desc;
    public final int icon;
    public boolean isExpanded;

    public SectionItem(String name, String desc, int icon, boolean isExpanded) {
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.isExpanded = isExpanded;
    }
}
