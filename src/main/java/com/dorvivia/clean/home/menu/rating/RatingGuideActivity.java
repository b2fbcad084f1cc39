/*
 * Runs a chain of rating prompts: an enjoyment question first, then either a feedback offer or a
 * five-star card, depending on the answer. onCreate records that the prompt was shown, shows the
 * enjoyment dialog, and builds each later dialog inside a button handler, so it exists only after
 * the previous choice. The three dialog fields and the animator set are shared with onDestroy,
 * which dismisses and cancels whatever is still referenced. Each choice is sent to the analytics
 * tracker, and every path that ends the prompt finishes the activity.
 */
package com.dorvivia.clean.home.menu.rating;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.cleanapps.master.R;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.home.menu.feedback.FeedbackActivity;
import com.dorvivia.clean.track.AnalyticsManager;

public class RatingGuideActivity extends BaseActivity {
    /**
     * Held in fields so onDestroy can dismiss them; enjoyDialog and fiveStarDialog are set back to
     * null by their dismiss listeners, feedbackDialog is not.
     */
    AlertDialog enjoyDialog;
    AlertDialog fiveStarDialog;
    AlertDialog feedbackDialog;

    /**
     * Created only once the five-star card has shown; it loops the finger hint until onDestroy
     * cancels it.
     */
    AnimatorSet animatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only to create the shared helper if it does not exist yet; the returned instance
        // is not used.
        RatingHelper.getInstance();
        // Written before any dialog shows, so the prompt counts as shown even if the activity
        // closes right away.
        RatingHelper.markRatingShown();
        // This check and the ones in each handler keep new dialogs from being built once the
        // activity is closing.
        if (!isFinishing()) {
            // Not cancellable, so back does nothing and the user has to pick an answer; either
            // button dismisses it and its handler opens the next dialog.
            enjoyDialog = new AlertDialog.Builder(this).setMessage(R.string.enjoy_parallel).setNegativeButton(R.string.not_really, new DialogInterface.OnClickListener() {


                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Negative answer: tracked, then the feedback offer follows the enjoyment
                    // dialog.
                    AnalyticsManager.getInstance().trackEvent("event_rating_dislik");
                    if (!isFinishing()) {
                        // Cancellable, and its dismiss listener finishes the activity, so leaving
                        // this dialog by either button or by back closes the rating flow.
                        feedbackDialog = new AlertDialog.Builder(RatingGuideActivity.this).setMessage(R.string.rating_feedkback).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                AnalyticsManager.getInstance().trackEvent("event_rating_no_feedback");
                                finish();
                            }
                        }).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Starts the feedback screen before finishing so the user lands
                                // there rather than on the screen below.
                                AnalyticsManager.getInstance().trackEvent("event_rating_feedback_sure");
                                Intent feedbackIntent = new Intent(RatingGuideActivity.this, FeedbackActivity.class);
                                startActivity(feedbackIntent);
                                finish();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).setCancelable(true).create();
                        // getButton returns the buttons only after show has created them, so the
                        // colouring has to follow show inside the same try; a BadTokenException
                        // skips both.
                        try {
                            feedbackDialog.show();
                            // The positive button gets the accent colour.
                            feedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.accent_color));
                            feedbackDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_gray_color));
                        } catch (WindowManager.BadTokenException e) {
                            // ignore
                        }
                    }
                }
            }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {


                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Positive answer: tracked, then the five-star card with its animated finger
                    // hint is built and shown.
                    AnalyticsManager.getInstance().trackEvent("event_rating_really_like");
                    if (!isFinishing()) {
                        AlertDialog.Builder b = new AlertDialog.Builder(RatingGuideActivity.this);
                        // Inflated with a null parent because the dialog supplies the container
                        // through setView.
                        View customView = LayoutInflater.from(RatingGuideActivity.this).inflate(R.layout.five_star_layout, null);
                        final ImageView rating_five_start_bg = (ImageView) customView.findViewById(R.id.five_star_bg);
                        final ImageView rating_five_start_finger = (ImageView) customView.findViewById(R.id.five_star_finger);

                        // Not cancellable, so only the rate button, the close button or onDestroy
                        // dismiss it; the dismiss listener clears the field and finishes the
                        // activity in each of these cases.
                        fiveStarDialog = b.setView(customView).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                fiveStarDialog = null;
                                finish();
                            }
                        }).create();
                        ((Button) customView.findViewById(R.id.rating_five_star)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                AnalyticsManager.getInstance().trackEvent("event_rating_to_rating");
                                // Opens the store first, then dismisses, which finishes this
                                // activity through the dismiss listener.
                                RatingHelper.openStore(RatingGuideActivity.this);
                                // The null check covers taps that arrive after the dismiss
                                // listener has cleared the field.
                                if (fiveStarDialog != null) {
                                    fiveStarDialog.dismiss();
                                }
                            }
                        });
                        customView.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Closing without rating is tracked but opens nothing; the
                                // dismissal alone ends the activity.
                                AnalyticsManager.getInstance().trackEvent("event_rating_no_rating");
                                if (fiveStarDialog != null) {
                                    fiveStarDialog.dismiss();
                                }
                            }
                        });
                        try {
                            // The animations are set up only after show succeeds; if it throws,
                            // animatorSet is never created here.
                            fiveStarDialog.show();
                            // Both offsets are negated, so positive dimensions move the finger
                            // left and up; its first move ends at minus distance, minus top from
                            // its layout position.
                            int five_star_finger_distance = -getResources().getDimensionPixelOffset(R.dimen.five_star_distance);
                            int five_star_finger_top = -getResources().getDimensionPixelOffset(R.dimen.five_star_finger_top);

                            animatorSet = new AnimatorSet();
                            // Each keyframe pairs a fraction of its animation's duration with a
                            // value; 0 to 1 here means from no offset to the full offset over
                            // isGone's 800 ms.
                            Keyframe k_x_1 = Keyframe.ofFloat(0f, 0f);
                            Keyframe k_x_2 = Keyframe.ofFloat(1f, five_star_finger_distance);
                            Keyframe k_y_1 = Keyframe.ofFloat(0f, 0f);
                            Keyframe k_y_2 = Keyframe.ofFloat(1f, five_star_finger_top);

                            // 显示过渡动画
                            ObjectAnimator isGone = ObjectAnimator.ofPropertyValuesHolder(rating_five_start_finger,
                                    PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, k_x_1, k_x_2),
                                    PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, k_y_1, k_y_2));
                            isGone.setDuration(800);

                            // 点动画
                            Keyframe k4 = Keyframe.ofFloat(0f, 1f);
                            // The scale dips to 0.8 at the halfway point, 250 ms into the 500 ms,
                            // and returns to 1, like a press on the star button under the finger.
                            Keyframe k5 = Keyframe.ofFloat(0.5f, 0.8f);
                            Keyframe k6 = Keyframe.ofFloat(1f, 1f);
                            ObjectAnimator isScale = ObjectAnimator.ofPropertyValuesHolder(rating_five_start_finger,
                                    PropertyValuesHolder.ofKeyframe(View.SCALE_X, k4, k5, k6),
                                    PropertyValuesHolder.ofKeyframe(View.SCALE_Y, k4, k5, k6));
                            isScale.setDuration(500);

                            // 隐藏过渡动画
                            Keyframe k1_ = Keyframe.ofFloat(0f, 1f);
                            // Alpha fades to 0 by fraction 0.4 (600 ms of 1500), stays 0 until 0.6
                            // (900 ms), then fades back in by the end.
                            Keyframe k2_ = Keyframe.ofFloat(0.4f, 0f);
                            Keyframe k3_ = Keyframe.ofFloat(0.6f, 0f);
                            Keyframe k4_ = Keyframe.ofFloat(1f, 1f);
                            Keyframe k7x_ = Keyframe.ofFloat(0f, five_star_finger_distance);
                            Keyframe k8x_ = Keyframe.ofFloat(0.4f, five_star_finger_distance);
                            // Translation holds the offset until 0.4 and drops to 0 by 0.6, inside
                            // the window where alpha is 0, so the jump back to the start position
                            // happens while the finger is invisible.
                            Keyframe k9x_ = Keyframe.ofFloat(0.6f, 0f);
                            Keyframe k10x_ = Keyframe.ofFloat(1f, 0f);
                            Keyframe k7y_ = Keyframe.ofFloat(0f, five_star_finger_top);
                            Keyframe k8y_ = Keyframe.ofFloat(0.4f, five_star_finger_top);
                            Keyframe k9y_ = Keyframe.ofFloat(0.6f, 0f);
                            Keyframe k10y_ = Keyframe.ofFloat(1f, 0f);
                            ObjectAnimator isHide = ObjectAnimator.ofPropertyValuesHolder(rating_five_start_finger,
                                    PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, k7x_, k8x_, k9x_, k10x_),
                                    PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, k7y_, k8y_, k9y_, k10y_),
                                    PropertyValuesHolder.ofKeyframe(View.ALPHA, k1_, k2_, k3_, k4_));
                            isHide.setDuration(1500);

                            // The pressed background is set when the press starts; the set's end
                            // listener restores the normal one.
                            isScale.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    rating_five_start_bg.setBackgroundResource(R.drawable.five_star_pressed);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    animation.removeListener(this);
                                }
                            });

                            animatorSet.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // A cancelled set drops this listener, so from then on nothing
                                    // restarts it.
                                    animation.removeListener(this);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Restarting the set from its own end callback makes the hint
                                    // loop: each cycle is 800 + 500 + 1500 = 2800 ms, and the
                                    // background returns to normal before the next press.
                                    animation.start();
                                    rating_five_start_bg.setBackgroundResource(R.drawable.five_star_normal);
                                }
                            });

                            // An interpolator set on an AnimatorSet is passed to each child
                            // animation, so all three ease out.
                            animatorSet.setInterpolator(new DecelerateInterpolator());
                            // These three calls run the animations one after another: isGone, then
                            // isScale, then isHide.
                            animatorSet.play(isGone);
                            animatorSet.play(isScale).after(isGone);
                            animatorSet.play(isHide).after(isScale);

                            animatorSet.start();
                        } catch (WindowManager.BadTokenException e) {
                            // ignore
                        }
                    }
                }
            }).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    // Only the field is cleared; the activity stays open because the button
                    // handlers show the next dialog.
                    enjoyDialog = null;
                }
            }).create();
            // Same pattern as the feedback dialog: the colouring follows show, and a
            // BadTokenException skips both.
            try {
                enjoyDialog.show();
                enjoyDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.accent_color));
                enjoyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_gray_color));
            } catch (WindowManager.BadTokenException e) {
                // ignore
            }
        }
    }

    /**
     * Dismisses the dialogs still referenced so none outlive the activity, and stops the hint
     * loop.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        // enjoyDialog is null once it has been dismissed; feedbackDialog keeps its reference, and
        // dismiss on a dialog that is not showing has no effect.
        if (enjoyDialog != null) {
            enjoyDialog.dismiss();
        }
        if (feedbackDialog != null) {
            feedbackDialog.dismiss();
        }
        // Listeners are removed after cancel, leaving nothing that could start the set again; a
        // set that is not running is left as it is.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
        if (fiveStarDialog != null) {
            fiveStarDialog.dismiss();
        }
    }
}
