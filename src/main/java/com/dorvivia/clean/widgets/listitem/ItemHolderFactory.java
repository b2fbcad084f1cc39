/*
 * Builds the ItemHolder for a view type, given an inflater and parent.
 */
package com.dorvivia.clean.widgets.listitem;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface ItemHolderFactory {
    ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType);
}
