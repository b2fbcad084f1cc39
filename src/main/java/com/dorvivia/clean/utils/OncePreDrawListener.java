/*
 * A pre-draw listener that unregisters itself on its first callback, runs the optional runnable,
 * then returns true so that frame still draws.
 */
package com.dorvivia.clean.utils;

import android.view.View;
import android.view.ViewTreeObserver;

final class OncePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final View view;
	final Runnable runnable;
	final boolean result;

	OncePreDrawListener(View view, Runnable runnable) {
		this.view = view;
		this.runnable = runnable;
		this.result = true;
	}

	@Override
	public final boolean onPreDraw() {
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		if (runnable != null) {
			runnable.run();
		}
		return result;
	}
}
