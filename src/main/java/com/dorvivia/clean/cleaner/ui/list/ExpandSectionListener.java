/*
 * Sets a section's item list height from each frame of an integer ValueAnimator and reapplies the
 * layout params to the list.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

final class ExpandSectionListener implements ValueAnimator.AnimatorUpdateListener {
    final SectionAdapter adapter;
    final LinearLayout.LayoutParams layoutParams;
    final RecyclerView recyclerView;

    ExpandSectionListener(SectionAdapter sectionAdapter, LinearLayout.LayoutParams layoutParams, RecyclerView recyclerView) {
        this.adapter = sectionAdapter;
        this.layoutParams = layoutParams;
        this.recyclerView = recyclerView;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        // The cast to Integer requires an animator created with ofInt.
        this.layoutParams.height = (Integer) animator.getAnimatedValue();
        // Reapplying the params is what requests the relayout at the new height.
        this.recyclerView.setLayoutParams(this.layoutParams);
    }
}
