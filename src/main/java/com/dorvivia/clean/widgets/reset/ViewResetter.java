package com.dorvivia.clean.widgets.reset;

import android.support.v4.view.p;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewResetter {
    public static void resetView(View view) {
        p.c(view, 1.0F);
        p.s(view);
        p.r(view);
        p.b(view, 0.0F);
        p.a(view, 0.0F);
        p.o(view);
        p.q(view);
        p.p(view);
        // Integer division: a measured height of 101 gives 50. Before the view is measured, both
        // values are 0.
        p.e(view, view.getMeasuredHeight() / 2);
        p.d(view, (float)(view.getMeasuredWidth() / 2));
        p.n(view).a((Interpolator)null).b(0L);
    }
}
