/*
 * Sizes and positions recyclerView from stickyLayoutParams on each frame: the height takes the
 * animated value, and topMargin is stickyBounds.top minus twice that value.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.animation.ValueAnimator;

public final class StickyHeaderUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SectionAdapter adapter;

    public StickyHeaderUpdateListener(SectionAdapter sectionAdapter) {
        this.adapter = sectionAdapter;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        this.adapter.stickyLayoutParams.height = (Integer) animator.getAnimatedValue();
        // Height already equals the animated value, e.g. top 600 with value 100 gives topMargin
        // 600 - 100 - 100 = 400.
        this.adapter.stickyLayoutParams.topMargin = (this.adapter.stickyBounds.top - ((Integer) animator.getAnimatedValue()).intValue()) - this.adapter.stickyLayoutParams.height;
        this.adapter.recyclerView.setLayoutParams(this.adapter.stickyLayoutParams);
    }
}
