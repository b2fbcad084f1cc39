package com.dorvivia.clean.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener whose users override only the callbacks they need (mostly onAnimationEnd).
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
