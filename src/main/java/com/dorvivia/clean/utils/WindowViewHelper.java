package com.dorvivia.clean.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Wrapper for add/remove window view
 * Add it instead of {@link WindowManager#addView(android.view.View, android.view.ViewGroup.LayoutParams)}
 * Remove it instead of {@link WindowManager#removeView(android.view.View)}
 */
public final class WindowViewHelper {

    /**
     * Handy record for window view op count.
     */
    private static int count = 0;

    /**
     * Add the given view to the window.
     */
    public static void addView(WindowManager manager, View view, ViewGroup.LayoutParams params) {
        // The count changes only after a call returns without throwing, so failed adds and removes
        // leave it as it was.
        if (manager != null && view != null) {
            try {
                manager.addView(view, params);
                count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Remove the given view from the window.
     * <p/>
     * <p><b>Note:</b> If the target view is already removed, this operation will not throws an exception.</p>
     */
    public static void removeView(WindowManager manager, View view) {
        if (manager != null && view != null) {
            try {
                manager.removeView(view);
                // This decrement is unconditional, so removing a view that was not added through
                // addView still lowers the count.
                count--;

                // Only the removal that brings the count to exactly zero triggers the stop check.
                if (count == 0) {
                    ForegroundTracker.scheduleStopCheck();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The count of attached view.
     */
    public static int getCount() {
        return count;
    }
}
