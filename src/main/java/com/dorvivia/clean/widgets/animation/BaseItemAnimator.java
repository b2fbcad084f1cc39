/*
 * Queues removed and added rows, then runs the subclass's exit and enter animations for them,
 * while DefaultItemAnimator keeps handling moves and changes. Each holder moves from a pending
 * list to a running list in runPendingAnimations. It leaves that list either when its listener
 * sees the animation end or when endAnimation cuts it short, and only the path that actually
 * removes it dispatches the finish. isRunning counts all four lists plus the superclass, so
 * dispatchAnimationsFinished waits for the last of them.
 */
package com.dorvivia.clean.widgets.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dorvivia.clean.widgets.reset.ViewResetter;

import java.util.ArrayList;

/**
 * Item animator whose subclasses supply the remove (exit) and add (enter) animations; moves and
 * changes stay with DefaultItemAnimator. Subclasses must set ExitListener/EnterListener on their
 * animation so the recycler view learns when it ends.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {
    /**
     * Shared by subclasses for their animations; linear unless a subclass replaces it.
     */
    protected Interpolator interpolator = new LinearInterpolator();
    private final ArrayList<RecyclerView.ViewHolder> pendingExits = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingEnters = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> exits = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> enters = new ArrayList<>();

    protected abstract void animateExit(RecyclerView.ViewHolder holder);

    protected abstract void prepareEnter(RecyclerView.ViewHolder holder);

    protected abstract void animateEnter(RecyclerView.ViewHolder holder);

    /** Start delay of an exit: rows leave one after another, a quarter duration apart. */
    protected long getExitDelay(RecyclerView.ViewHolder holder) {
        // Delay grows with layout position: with a 120 ms remove duration, the row at position 3
        // waits 3*120/4 = 90 ms; abs keeps a negative position from giving a negative delay.
        return Math.abs(holder.getLayoutPosition() * getRemoveDuration() / 4);
    }

    protected long getEnterDelay(RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getLayoutPosition() * getAddDuration() / 4);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending first settles any earlier animation of this holder, so it is not queued while
        // still running.
        endAnimation(holder);
        pendingExits.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The start state is applied now, while the row waits in the pending list, before its
        // animation begins.
        prepareEnter(holder);
        pendingEnters.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Exits start before enters; each holder goes into the running list before its animation
        // starts so its listener can find it there.
        for (RecyclerView.ViewHolder holder : pendingExits) {
            exits.add(holder);
            animateExit(holder);
        }
        pendingExits.clear();
        for (RecyclerView.ViewHolder holder : pendingEnters) {
            enters.add(holder);
            animateEnter(holder);
        }
        pendingEnters.clear();
        // The superclass then runs its own queued moves and changes.
        super.runPendingAnimations();
    }

    /** A cancel before the animation started calls no listener, so the lists are checked again. */
    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        // The non-short-circuit | runs both removes, so the holder leaves the pending and the
        // running list alike; || would skip the second remove whenever the first succeeded.
        if (pendingExits.remove(holder) | exits.remove(holder)) {
            ViewResetter.resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (pendingEnters.remove(holder) | enters.remove(holder)) {
            ViewResetter.resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        // The superclass then settles any move or change running on the same holder.
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // Copied into one list first because endAnimation removes from the lists being walked,
        // which would otherwise throw ConcurrentModificationException.
        ArrayList<RecyclerView.ViewHolder> all = new ArrayList<>(pendingExits);
        all.addAll(pendingEnters);
        all.addAll(exits);
        all.addAll(enters);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingExits.isEmpty() || !pendingEnters.isEmpty() || !exits.isEmpty() || !enters.isEmpty()
                || super.isRunning();
    }

    private void dispatchFinishedWhenDone() {
        // Called after each finish; only the call that finds every list empty reports that all
        // animations are done.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    protected class ExitListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public ExitListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // The finish is dispatched only if this remove succeeds, so it does not repeat after
            // endAnimation has already taken the holder out.
            if (exits.remove(holder)) {
                ViewResetter.resetView(view);
                dispatchRemoveFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        /**
         * Nothing here; the finish comes from whichever of onAnimationEnd or endAnimation removes
         * the holder from exits first.
         */
        @Override
        public void onAnimationCancel(View view) {
        }
    }

    protected class EnterListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public EnterListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // Unlike the exit path, the view is not reset here, so the entered row keeps the state
            // its animation ended in.
            if (enters.remove(holder)) {
                dispatchAddFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            // A cancelled enter has its view reset at once; its finish still comes from whichever
            // path removes the holder from enters.
            ViewResetter.resetView(view);
        }
    }
}
