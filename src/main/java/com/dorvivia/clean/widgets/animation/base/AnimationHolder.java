/*
 * Base view holder for rows that run their own animation. Subclasses supply startAnimation and
 * cancelAnimation, while the static prepareAll and releaseAll hooks do nothing.
 */
package com.dorvivia.clean.widgets.animation.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AnimationHolder extends RecyclerView.ViewHolder {

    public static void prepareAll() {
    }

    public static void releaseAll() {
    }

    public abstract void startAnimation();

    public abstract void cancelAnimation();

    protected AnimationHolder(View itemView) {
        super(itemView);
    }
}
