package com.dorvivia.clean.widgets;

import android.content.Context;
import android.widget.Toast;

import com.cleanapps.master.R;

/**
 * Hint shown over the accessibility settings: which service to turn on.
 */
public final class AccessibilityGuide {
    public static void show(Context context) {
        Toast.makeText(context, context.getString(R.string.accessibility_guide_hint,
                context.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
    }
}
