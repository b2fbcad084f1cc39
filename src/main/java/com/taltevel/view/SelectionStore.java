/*
 * Shared set of ad, widget and UI template id triples, each made through Item.Builder and added to
 * the synchronized set by callers.
 */
package com.taltevel.view;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The policy's choice of widget and UI template per ad id.
 */
public final class SelectionStore {
    private static final SelectionStore instance = new SelectionStore();
    /**
     * Item does not override equals or hashCode, so two items with the same ids stay separate
     * entries. Iterating the set needs a lock on the set itself.
     */
    public final Set<Item> selected = Collections.synchronizedSet(new HashSet<Item>());

    public static SelectionStore getInstance() {
        return instance;
    }

    public static final class Item {
        public final int adId;
        public final int wdigId;
        public final int uiId;

        /**
         * Copies the builder's values, so later builder changes do not affect a built item.
         */
        private Item(Builder builder) {
            adId = builder.adId;
            wdigId = builder.wdigId;
            uiId = builder.uiId;
        }

        public static final class Builder {
            public int adId;
            public int wdigId;
            public int uiId;

            public Item build() {
                return new Item(this);
            }
        }
    }
}
