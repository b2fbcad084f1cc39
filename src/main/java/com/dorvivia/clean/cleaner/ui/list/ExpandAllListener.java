/*
 * Updates a section's nested list height on every animator frame; SectionAdapter uses it for
 * expand, collapse and shrinking after removals.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

final class ExpandAllListener implements ValueAnimator.AnimatorUpdateListener {
    final SectionAdapter adapter;
    final LinearLayout.LayoutParams layoutParams;
    final RecyclerView recyclerView;

    ExpandAllListener(SectionAdapter sectionAdapter, LinearLayout.LayoutParams layoutParams, RecyclerView recyclerView) {
        this.adapter = sectionAdapter;
        this.layoutParams = layoutParams;
        this.recyclerView = recyclerView;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        // The animated int is a height in pixels, so the animator must come from
        // ValueAnimator.ofInt.
        this.layoutParams.height = (Integer) animator.getAnimatedValue();
        // setLayoutParams triggers the relayout that makes the new height visible.
        this.recyclerView.setLayoutParams(this.layoutParams);
    }
}
