/*
 * Reports a click on a list row as its adapter and position.
 */
package com.dorvivia.clean.widgets;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, int position);
}
