/*
 * An attach listener that scales a view's end-side margin (left in RTL, right otherwise) and its
 * top margin once the view is attached, then adds a fixed extra offset. It removes itself on
 * attach or on detach, so it acts at most once.
 */
package com.dorvivia.clean.utils;

import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

import com.dorvivia.clean.App;

final class ScaleMarginAttachListener implements
		OnAttachStateChangeListener {

	final float scaleX;
	final float scaleY;
	final boolean isNotManagedChild;

	ScaleMarginAttachListener(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.isNotManagedChild = false;
	}

	@Override
	public final void onViewAttachedToWindow(View view) {
		view.removeOnAttachStateChangeListener(this);
		LayoutParams _lp = view.getLayoutParams();
		float scaleX = this.scaleX;
		float scaleY = this.scaleY;
		// A hack for fix the logo view in sponsored ad
		if (_lp != null && _lp instanceof MarginLayoutParams) {
			// 13 dp is converted to pixels for the current density and added after scaling.
			int oopsSize = DisplayUtils.dpToPx(App.getInstance(), 13);
			MarginLayoutParams layoutParams = (MarginLayoutParams) _lp;
			if (ViewUtils.isRtlLayout(App.getInstance())) {
				if (layoutParams.leftMargin >= 0) {
					// Negative margins are left alone. For example, a margin of 10 at scale 1.5
					// gives (int)(15.5) = 15, plus the offset.
					layoutParams.leftMargin = (int) (layoutParams.leftMargin * scaleX
							+ 0.5f) + oopsSize;
				}
			} else {
				if (layoutParams.rightMargin >= 0) {
					layoutParams.rightMargin = (int) (layoutParams.rightMargin * scaleX
							+ 0.5f) + oopsSize;
				}
			}
			if (layoutParams.topMargin >= 0) {
				layoutParams.topMargin = (int) (layoutParams.topMargin * scaleY
						+ 0.5f) + oopsSize;
			}
		}
	}

	@Override
	public final void onViewDetachedFromWindow(View view) {
		view.removeOnAttachStateChangeListener(this);
	}
}
