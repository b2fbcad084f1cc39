package com.dorvivia.clean.utils;

import android.content.Context;

public abstract class DataLoader<D> extends android.support.v4.content.AsyncTaskLoader<D> {
    D data;

    public DataLoader(Context context) {
        super(context);
    }

    /**
     * Keeps the result and hands it on only while
     * the loader is started.
     */
    @Override
    public final void deliverResult(D data) {
        // Cached on every call, even when nothing is passed on, so onStartLoading() can deliver it
        // again later.
        this.data = data;
        if (isStarted())
            // Before the loader is started, the data
            // is only remembered.
            super.deliverResult(this.data);
    }

    /**
     * Called when loading starts: delivers cached data
     * and forces a new load when needed.
     */
    @Override
    protected final void onStartLoading() {
        if (this.data != null) {
            // If we already have some data, just
            // deliver it to the
            // current observer
            deliverResult(this.data);
        }

        // Take and clear the content-changed flag, so a second onStartLoading() without a new
        // change sees false here.
        boolean changed = takeContentChanged();

        if (changed || this.data == null) {
            // If the content has changed or no data is cached,
            // force a new load
            forceLoad();
        }
    }

    /**
     * Drops the cached data when the loader is reset.
     */
    @Override
    protected final void onReset() {
        // The cache is cleared after super.onReset(), and a null cache makes the next
        // onStartLoading() call forceLoad().
        super.onReset();

        if (this.data != null) {
            this.data = null;
        }
    }
}
