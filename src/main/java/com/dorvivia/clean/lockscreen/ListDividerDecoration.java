/*
 * Draws a divider drawable over a RecyclerView after its items are drawn, using the theme's
 * android.R.attr.listDivider drawable. The constructor reads the drawable once and fixes the
 * orientation to vertical. onDrawOver then places a strip of the drawable's intrinsic height under
 * each attached child, spanning the parent's width inside its padding.
 */
package com.dorvivia.clean.lockscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private static int HORIZONTAL_ORIENTATION = 0;
    private static int VERTICAL_ORIENTATION = 1;

    private int[] attrs = new int[]{android.R.attr.listDivider};

    private Context context;
    private Drawable divider;
    private int orientation;

    public ListDividerDecoration(Context context) {
        this.context = context;
        // A TypedArray must be recycled after use, so index 0, the only requested attribute, is
        // read before recycle is called.
        TypedArray ta = this.context.obtainStyledAttributes(attrs);
        this.divider = ta.getDrawable(0);
        ta.recycle();
        // HORIZONTAL_ORIENTATION is 0 and VERTICAL_ORIENTATION is 1, so this test never throws and
        // the orientation always ends up vertical.
        if (1 != HORIZONTAL_ORIENTATION && 1 != VERTICAL_ORIENTATION) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = VERTICAL_ORIENTATION;
        }
    }

    /**
     * This runs after the children draw, so dividers paint over item content. Only children
     * currently attached to the parent are visited.
     */
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int left;
        int right;
        int i;
        View child;
        RecyclerView.LayoutParams params;
        int top;
        int bottom;
        int dividerLeft;
        int dividerRight;
        if (this.orientation == VERTICAL_ORIENTATION) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            for (i = 0; i < parent.getChildCount(); i++) {
                child = parent.getChildAt(i);
                params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts just below the child's bottom margin. For example, a child
                // ending at 200 px with a 4 px bottom margin and a 2 px tall drawable gets a
                // divider from 204 to 206.
                top = child.getBottom() + params.bottomMargin;
                bottom = this.divider.getIntrinsicHeight() + top;
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
        } else {
            int paddedTop = parent.getPaddingTop();
            int paddedBottom = parent.getHeight() - parent.getPaddingBottom();
            for (i = 0; i < parent.getChildCount(); i++) {
                child = parent.getChildAt(i);
                params = (RecyclerView.LayoutParams) child.getLayoutParams();
                dividerLeft = child.getRight() + params.rightMargin;
                dividerRight = this.divider.getIntrinsicHeight() + dividerLeft;
                this.divider.setBounds(dividerLeft, paddedTop, dividerRight, paddedBottom);
                this.divider.draw(c);
            }
        }
    }
}
