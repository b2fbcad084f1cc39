package com.dorvivia.clean.utils;

import android.content.Context;

public abstract class DataLoader<D> extends android.support.v4.content.a_2<D> {
    D data;

    public DataLoader(Context context) {
        super(context);
    }

    /**
     * Keeps the result and hands it on only while
     * the loader is started.
     */
    @Override
    public final void a(D data) {
        // Cached on every call, even when nothing is passed on, so e() can deliver it again later.
        this.data = data;
        if (j)
            // Before the loader is started, the data
            // is only remembered.
            super.a(this.data);
    }

    /**
     * Called when loading starts: delivers cached data
     * and forces a new load when needed.
     */
    @Override
    protected final void e() {
        if (this.data != null) {
            // If we already have some data, just
            // deliver it to the
            // current observer
            a(this.data);
        }

        // Take and clear the content-changed flag
        boolean changed = this.m;
        // Cleared right after being read, so a second e() without a new change sees false here.
        this.m = false;
        // n_2 keeps any change seen here after m has been cleared.
        n_2 |= changed;

        if (changed || this.data == null) {
            // If the content has changed or no data is cached,
            // force a new load
            g();
        }
    }

    /**
     * Drops the cached data when the loader is reset.
     */
    @Override
    protected final void h() {
        // The cache is cleared after super.h(), and a null cache makes the next e() call g().
        super.h();

        if (this.data != null) {
            this.data = null;
        }
    }
}
