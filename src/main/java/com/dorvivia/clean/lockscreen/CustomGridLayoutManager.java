/*
 * Lays out RecyclerView items in one horizontal, non-reversed row; vertical scrolling needs both
 * scrollEnabled, set true here, and the base class's own check.
 */
package com.dorvivia.clean.lockscreen;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomGridLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled;

    public CustomGridLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
        scrollEnabled = true;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

}
