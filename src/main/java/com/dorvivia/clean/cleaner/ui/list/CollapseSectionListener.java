/*
 * Drives the height of a section's inner item list from an integer ValueAnimator, copying each
 * animated value into the params and reapplying them.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

final class CollapseSectionListener implements ValueAnimator.AnimatorUpdateListener {
    final SectionAdapter adapter;
    final LinearLayout.LayoutParams layoutParams;
    final RecyclerView recyclerView;

    CollapseSectionListener(SectionAdapter sectionAdapter, LinearLayout.LayoutParams layoutParams, RecyclerView recyclerView) {
        this.adapter = sectionAdapter;
        this.layoutParams = layoutParams;
        this.recyclerView = recyclerView;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        // The cast assumes the animator was built with ofInt; a float animator would throw
        // ClassCastException here.
        this.layoutParams.height = (Integer) animator.getAnimatedValue();
        // Reassigning the params requests a new layout; changing the height field alone would not.
        this.recyclerView.setLayoutParams(this.layoutParams);
    }
}
