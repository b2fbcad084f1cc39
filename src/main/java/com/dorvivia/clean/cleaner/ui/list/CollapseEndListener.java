/*
 * Hides a section's bottom divider once the collapse animation of its item list has finished.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.animation.Animator;
import android.view.View;

import com.dorvivia.clean.animation.AnimatorEndListener;

final class CollapseEndListener extends AnimatorEndListener {
    final SectionAdapter adapter;
    final SectionAdapter.SectionHolder holder;

    CollapseEndListener(SectionAdapter sectionAdapter, SectionAdapter.SectionHolder sectionHolder) {
        this.adapter = sectionAdapter;
        this.holder = sectionHolder;
    }

    public final void onAnimationEnd(Animator animator) {
        // This runs only at the end, so the divider stays visible while the list is still
        // shrinking.
        this.holder.dividerView.setVisibility(View.GONE);
    }
}
