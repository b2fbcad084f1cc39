/*
 * Applies each animated int to stickyLayoutParams as the height, and sets topMargin to
 * stickyBounds.top minus twice that value, before reapplying the params.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.animation.ValueAnimator;

public final class StickyHeaderUpdateListenerAlt implements ValueAnimator.AnimatorUpdateListener {
    final SectionAdapter adapter;

    public StickyHeaderUpdateListenerAlt(SectionAdapter sectionAdapter) {
        this.adapter = sectionAdapter;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        this.adapter.stickyLayoutParams.height = (Integer) animator.getAnimatedValue();
        // With stickyBounds.top 500 and value 50 this gives topMargin 400; all three adapter
        // fields must be set first.
        this.adapter.stickyLayoutParams.topMargin = (this.adapter.stickyBounds.top - ((Integer) animator.getAnimatedValue()).intValue()) - this.adapter.stickyLayoutParams.height;
        this.adapter.recyclerView.setLayoutParams(this.adapter.stickyLayoutParams);
    }
}
