/*
 * Animates RecyclerView rows in and out by sliding them sideways by the root view's width while
 * fading the row background between translucent white tones. prepareEnter places an entering row
 * one root width to the left. animateEnter slides it back to zero and then restores the section
 * background drawable. animateExit slides a row off to the right.
 */
package com.dorvivia.clean.widgets.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;

public final class SlideItemAnimator extends BaseItemAnimator {
    /**
     * Colours for the background fades: three translucent whites and an opaque near-white base.
     */
    private int highlightColorStart = Color.parseColor("#96FFFFFF");
    private int highlightColorMid = Color.parseColor("#32FFFFFF");
    private int baseColor = Color.parseColor("#f8f8f8");
    private int highlightColorEnd = Color.parseColor("#4bFFFFFF");

    @Override
    protected final void animateExit(RecyclerView.ViewHolder viewHolder) {
        ViewCompat.animate(viewHolder.itemView).translationX((float)viewHolder.itemView.getRootView().getWidth()).setDuration(300)
                .setInterpolator(interpolator)
                .setListener(new ExitListener(viewHolder)).setStartDelay(getExitDelay(viewHolder)).start();
        // Starts at once, without the exit start delay that the slide uses.
        ValueAnimator colorAnimator = ObjectAnimator.ofInt(viewHolder.itemView
                , "backgroundColor", baseColor, highlightColorEnd);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(300);
        colorAnimator.start();
    }

    @Override
    protected final void prepareEnter(RecyclerView.ViewHolder viewHolder) {
        // Moves the row off screen to the left by the full root width, for example -1080 px for a
        // 1080 px wide root, so the enter slide starts from there.
        ViewCompat.setTranslationX(viewHolder.itemView, (float)(-viewHolder.itemView.getRootView().getWidth()));
    }

    @Override
    protected final void animateEnter(RecyclerView.ViewHolder viewHolder) {
        ViewCompat.animate(viewHolder.itemView).translationX(0.0F).setDuration(300).setInterpolator(interpolator)
                .setListener(new EnterListener(viewHolder)).setStartDelay(getEnterDelay(viewHolder)).start();

        // Fade the background highlight out, then restore the section drawable
        final View viewToAnimate = viewHolder.itemView;
        final ValueAnimator colorAnimatorIn = ObjectAnimator
                .ofInt(viewToAnimate, "backgroundColor", highlightColorStart, highlightColorMid);
        colorAnimatorIn.setEvaluator(new ArgbEvaluator());
        colorAnimatorIn.setDuration(300);

        final ValueAnimator colorAnimatorOut = ObjectAnimator
                .ofInt(viewToAnimate, "backgroundColor", highlightColorMid, baseColor);
        colorAnimatorOut.setEvaluator(new ArgbEvaluator());
        colorAnimatorOut.setDuration(300);

        AnimatorSet animatorsExtra = new AnimatorSet();
        // setDuration on an AnimatorSet applies to every child, so each of the two fades runs 600
        // ms instead of its own 300 ms, about 1200 ms in total.
        animatorsExtra.setDuration(600);
        animatorsExtra.playSequentially(colorAnimatorIn, colorAnimatorOut);
        animatorsExtra.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once both fades finish, replaces the animated solid colour with the section
                // drawable.
                viewToAnimate.setBackground(App.getInstance().getResources().getDrawable(R.drawable.clean_section_bg));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorsExtra.start();
    }
}
