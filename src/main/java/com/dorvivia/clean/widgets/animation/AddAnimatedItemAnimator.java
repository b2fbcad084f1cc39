/*
 * Supplies the fade animations for BaseItemAnimator: a removed row fades from its current alpha to
 * 0, and an added row is set to alpha 0 when queued and fades to 1 once pending animations run.
 */
package com.dorvivia.clean.widgets.animation;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

/**
 * Rows fade in when added and fade out when removed, over the add and remove durations.
 */
public class AddAnimatedItemAnimator extends BaseItemAnimator {

    @Override
    protected void animateExit(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).alpha(0.0F).setDuration(getRemoveDuration())
                .setInterpolator(interpolator).setListener(new ExitListener(holder)).start();
    }

    @Override
    protected void prepareEnter(RecyclerView.ViewHolder holder) {
        // Set at queue time so the new row does not show at full opacity before the fade starts.
        ViewCompat.setAlpha(holder.itemView, 0.0F);
    }

    @Override
    protected void animateEnter(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).alpha(1.0F).setDuration(getAddDuration())
                .setInterpolator(interpolator).setListener(new EnterListener(holder)).start();
    }
}
