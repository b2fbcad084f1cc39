/*
 * Maps a list item to a view type, a view type to its holder factory, and supplies a BitmapLoader.
 */
package com.dorvivia.clean.widgets.listitem;

import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.widgets.adapter.ListItem;

public abstract class ItemProvider {
    public abstract int getItemType(ListItem item);
    public abstract ItemHolderFactory getFactory(int viewType);
    public abstract BitmapLoader getAdapter();
}
