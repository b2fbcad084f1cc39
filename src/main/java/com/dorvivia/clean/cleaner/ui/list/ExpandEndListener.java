/*
 * Start and end callbacks for a section expand animation: the divider appears as growth begins,
 * and when growth ends the group is reported as updated so the outer list can scroll it into view.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.animation.Animator;
import android.view.View;

import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;

final class ExpandEndListener extends AnimatorEndListener {
    final SectionAdapter adapter;
    final SectionAdapter.SectionHolder holder;
    final JunkGroup group;

    ExpandEndListener(SectionAdapter sectionAdapter, SectionAdapter.SectionHolder sectionHolder, JunkGroup group) {
        this.adapter = sectionAdapter;
        this.holder = sectionHolder;
        this.group = group;
    }

    public final void onAnimationStart(Animator animator) {
        // Shows the divider at the start so it sits below the list while the list grows.
        this.holder.dividerView.setVisibility(View.VISIBLE);
    }

    public final void onAnimationEnd(Animator animator) {
        // Prefers an installed sectionCallback; otherwise the adapter's own onGroupUpdated scrolls
        // the outer list toward the group.
        if (this.adapter.sectionCallback != null) {
            this.adapter.sectionCallback.onGroupUpdated(this.group);
        } else {
            this.adapter.onGroupUpdated(this.group);
        }
        // Clearing animateExpand makes later expandSection calls set the height directly until
        // something sets the flag again.
        if (this.adapter.animateExpand) {
            this.adapter.animateExpand = false;
        }
    }
}
