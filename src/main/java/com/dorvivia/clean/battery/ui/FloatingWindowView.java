/*
 * FrameLayout root of the floating cleaning window. It keeps its own copy of the key listener and,
 * while one is set, takes every Back event itself: it calls the listener and reports the event
 * consumed. It drops the copy when detached.
 */
package com.dorvivia.clean.battery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FloatingWindowView extends FrameLayout {
    public FloatingWindowView(Context context) {
        super(context);
    }

    public FloatingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mOnKeyListener != null) {
                // The listener's return value is ignored; Back counts as handled whenever a
                // listener exists.
                mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                result = true;
            } else {
                result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    View.OnKeyListener mOnKeyListener = null;
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
        super.setOnKeyListener(l);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached, Back goes through normal dispatch until setOnKeyListener is called again,
        // as the controller does before each window update.
        mOnKeyListener = null;
    }
}
