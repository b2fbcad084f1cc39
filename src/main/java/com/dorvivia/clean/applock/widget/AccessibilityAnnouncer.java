/*
 * Speaks a piece of text to accessibility services on behalf of a view, using the built-in
 * announcement call on API 16 and later.
 */
package com.dorvivia.clean.applock.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityAnnouncer {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void announce(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= 16) {
            // announceForAccessibility exists from API 16, which the TargetApi annotation covers.
            view.announceForAccessibility(text);
        } else {
            Context context = view.getContext();
            AccessibilityManager accessibilityManager = (AccessibilityManager)
                    context.getSystemService("accessibility");
            // Older devices get a hand-built notification event, and it is built and sent only
            // while an accessibility service is running.
            if (accessibilityManager.isEnabled()) {
                AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                accessibilityEvent.setSource(view);
                accessibilityEvent.setClassName(view.getClass().getName());
                accessibilityEvent.setPackageName(context.getPackageName());
                accessibilityEvent.setEnabled(view.isEnabled());
                accessibilityEvent.getText().add(text);
                accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
            }
        }
    }
}
