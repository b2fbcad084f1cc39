package com.dorvivia.clean.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;

public final class TintUtils {

	/**
	 * Resolved once, at class load, from the application theme, so a theme change after that point
	 * does not alter the tint color.
	 */
	private static final int statusBarColor = ResourcesCompat.getColor(
			App.getInstance().getResources(), R.color.primary_dark_color,
			App.getInstance().getTheme());

	/**
	 * Applies a translucent status bar tinted with the primary dark color.
	 *
	 * @param activity The Activity whose window's status bar should be translucent.
	 * @return {@code false} if the tint view was added to a {@link FrameLayout} content view,
	 * otherwise {@code true}.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static boolean applyTintView(Activity activity) {
		// On API 21 and above nothing is added to the window and the result is always true.
		if (Build.VERSION.SDK_INT >= 21) {
			return true;
		} else if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 19) {
				// Make the status bar translucent.
				try {
					activity.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			int color = statusBarColor;

			final ViewGroup decorViewContent = (ViewGroup) activity.findViewById(
					Window.ID_ANDROID_CONTENT
			);
			// Create status bar view.
			View statusBarTintView = new View(activity);
			ViewGroup.LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					ViewUtils.getStatusBarHeight(activity)
			);
			statusBarTintView.setBackgroundColor(color);
			// The tint view is appended last. In a FrameLayout content view it therefore sits over
			// the earlier children, at status-bar height.
			decorViewContent.addView(statusBarTintView, params);

			if (decorViewContent instanceof FrameLayout) {
				return false;
			} else {
				return true;
			}
		} else {
			//pre KitKat have no translucent system ui
			return true;
		}
	}

	/**
	 * Applies a translucent status bar tinted with the primary dark color.
	 *
	 * @param activity The Activity whose window's status bar should be translucent.
	 * @return {@code false} if the tint view was added to a {@link FrameLayout} content view,
	 * otherwise {@code true}.
	 */
	public static boolean tintStatusBar(Activity activity) {
		return applyTintView(activity);
	}
}
