/*
 * Base for presenters generic over their view type; the view, LoaderManager and Context are public
 * fields, and attachView refuses a null view.
 */
package com.dorvivia.clean.base2;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.dorvivia.clean.utils.Preconditions;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {
    public T view;
    public LoaderManager loaderManager;
    /**
     * Weak, so the Context can be collected while the presenter lives.
     */
    public WeakReference<Context> context;

    public final void attachView(T view) {
        this.view = Preconditions.checkNotNull(view, "A view can not be null");
    }

    /**
     * Also clears loaderManager and context; view stays null until attachView runs again.
     */
    public final void detachView() {
        this.view = null;
        this.loaderManager = null;
        this.context = null;
    }
}
