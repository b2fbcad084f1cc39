/*
 * Integer codes for a junk item's state; JunkItem starts every item at Normal.
 */
package com.dorvivia.clean.cleaner.ui.junk;

public final class ItemState {
    public static final int Normal = 1;
    public static final int Pending = 2;
    public static final int Ignored = 3;

    protected ItemState() {
    }
}
