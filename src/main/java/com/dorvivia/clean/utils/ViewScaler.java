/*
 * Rescales a view hierarchy in place by separate horizontal and vertical factors: text size,
 * padding, explicit sizes and positive margins. It recurses into children read by reflection. It
 * also hooks ad-choice children so their margins are scaled once they attach.
 */
package com.dorvivia.clean.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;

import java.lang.reflect.Field;

public final class ViewScaler {

	public static void scaleViewTree(View v, float scaleX, float scaleY, boolean fixSize) {
		if (v == null) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// getTextSize is in pixels, so the new size is set in pixels too; text follows the
			// vertical factor only.
			float textSize = tv.getTextSize() * scaleY;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		// scale padding
		int paddingLeft = (int) (v.getPaddingLeft() * scaleX + 0.5f);
		// Adding 0.5 before truncating rounds to nearest: padding 7 times 1.5 is 10.5, and adding
		// 0.5 gives 11.
		int paddingTop = (int) (v.getPaddingTop() * scaleY + 0.5f);
		int paddingRight = (int) (v.getPaddingRight() * scaleX + 0.5f);
		int paddingBottom = (int) (v.getPaddingBottom() * scaleY + 0.5f);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		// scale layout params
		LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			// Only positive sizes are explicit. MATCH_PARENT and WRAP_CONTENT are negative and 0
			// stays 0. With fixSize these are replaced by the measured size, which is 0 before the
			// view is first measured.
			if (lp.width > 0) {
				lp.width = (int) (lp.width * scaleX + 0.5f);
			} else if (fixSize) {
				lp.width = (int) (v.getMeasuredWidth() * scaleX);
			}

			if (lp.height > 0) {
				lp.height = (int) (lp.height * scaleY + 0.5f);
			} else if (fixSize) {
				lp.height = (int) (v.getMeasuredHeight() * scaleY);
			}

			if (lp instanceof MarginLayoutParams) {
				MarginLayoutParams layoutParams = (MarginLayoutParams) lp;
				if (layoutParams.leftMargin > 0) {
					layoutParams.leftMargin = (int) (layoutParams.leftMargin * scaleX + 0.5f);
				}
				if (layoutParams.rightMargin > 0) {
					layoutParams.rightMargin = (int) (layoutParams.rightMargin * scaleX + 0.5f);
				}
				if (layoutParams.topMargin > 0) {
					layoutParams.topMargin = (int) (layoutParams.topMargin * scaleY + 0.5f);
				}
				if (layoutParams.bottomMargin > 0) {
					layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * scaleY + 0.5f);
				}
			}
		}

		if (v instanceof ViewGroup) {
			View[] children = null;
			try {
				// If the field cannot be read, children stays null and the subtree below this view
				// is not scaled. Null array entries are skipped by the null check at the top.
				Field field = ViewGroup.class.getDeclaredField("mChildren");
				field.setAccessible(true);
				children = (View[]) field.get(v);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			if (children != null) {
				for (View child : children) {
					scaleViewTree(child, scaleX, scaleY, fixSize);
				}
			}
		}
	}

	/**
	 * The argument must be a ViewGroup or the cast throws; only direct children are checked.
	 */
	public static void attachAdChoicesListeners(final View forEachAdLayout, final float scaleX,
			final float scaleY) {
		ViewGroup layout = (ViewGroup) forEachAdLayout;
		if (layout.getChildCount() > 0) {
			for (int i = 0; i < layout.getChildCount(); i++) {
				View child = layout.getChildAt(i);
				if (child instanceof AdChoicesView) {
					AdChoicesView adChoicesView = (AdChoicesView) child;
					adChoicesView.addOnAttachStateChangeListener(
							new ScaleMarginAttachListener(scaleX, scaleY));
				}
			}
		}
	}
}
