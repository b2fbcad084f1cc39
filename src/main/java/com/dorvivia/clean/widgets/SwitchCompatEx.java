package com.dorvivia.clean.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * Switch of the settings rows; the row handles the click and sets the checked state.
 */
public class SwitchCompatEx extends SwitchCompat {
    public SwitchCompatEx(Context context) {
        super(context);
    }

    public SwitchCompatEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
