/*
 * Holds AppItems in two public lists, auto and manual. Each adder appends in call order with no
 * duplicate check.
 */
package com.dorvivia.clean.battery.model;

import java.util.ArrayList;

public final class BatteryResult {
    public ArrayList<AppItem> autoItems = new ArrayList<>();
    public ArrayList<AppItem> manualItems = new ArrayList<>();

    public final void addAutoItem(AppItem appItem) {
        this.autoItems.add(appItem);
    }

    public final void addManualItem(AppItem appItem) {
        this.manualItems.add(appItem);
    }
}
