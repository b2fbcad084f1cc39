/*
 * Adds nothing to AppCompatImageView; both constructors pass straight through, so layouts can name
 * this class in place of the base.
 */
package com.dorvivia.clean.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view of the ad cards.
 */
public class ImageViewEx extends AppCompatImageView {
    public ImageViewEx(Context context) {
        super(context);
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
