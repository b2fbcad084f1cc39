/*
 * One-shot pre-draw hook: on the view's first pre-draw it unregisters itself, then runs its
 * runnable. It returns true so that frame still draws.
 */
package com.dorvivia.clean.base;

import android.view.View;
import android.view.ViewTreeObserver;

final class FloatingWindowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final View view;
    final Runnable runnable;
    final FloatingWindow window;

    FloatingWindowPreDrawListener(FloatingWindow window, View view, Runnable runnable) {
        this.window = window;
        this.view = view;
        this.runnable = runnable;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing first means the runnable runs at most once per registration.
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        if (runnable != null) {
            runnable.run();
        }

        return true;
    }
}
