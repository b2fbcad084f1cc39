package com.dorvivia.clean.home.menu.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.dorvivia.clean.base2.BasePresenter;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.Preconditions;

import java.lang.ref.WeakReference;

/**
 * Sends feedback text through a loader and reports the outcome to the view. Each send builds a new
 * loader with the text on screen.
 */
final class FeedbackPresenter extends BasePresenter<FeedbackContract.View> implements
        LoaderManager.LoaderCallbacks, FeedbackContract
        .Presenter {
    private String content = null;
    private String contact = null;

    private FeedbackLoader loader = null;

    /**
     * Expects data to be a non-null Boolean, because the cast and the unboxing in the branch below
     * depend on it. The result is dropped when the view is gone or inactive.
     */
    @Override public final void onLoadFinished(Loader loader, Object data) {
        Boolean success = (Boolean) data;
        if (this.view != null && this.view.isActive()) {
            // Loading is stopped before either outcome is shown.
            this.view.hideProgress();
            if (success) {
                this.view.showSendSuccess();
            } else {
                this.view.showSendFailure();
            }
        }
    }

    FeedbackPresenter(LoaderManager loaderManager, FeedbackContract.View view, WeakReference<Context> weakContext) {
        super.attachView(view);
        this.context = Preconditions.checkNotNull(weakContext,
                "A weakContext can not be null");
        this.loaderManager = Preconditions.checkNotNull(loaderManager,
                "Loader manager can not be null");
    }

    @Override public final void send(String content, String contact) {
        if (this.view != null) {
            boolean valid = true;
            // TextUtils.isEmpty rejects both null and an empty string. This check runs before the
            // network check.
            if (TextUtils.isEmpty(content)) {
                this.view.showContentInvalid();
                valid = false;
            } else if (this.context.get() != null && !DisplayUtils.isNetworkConnected(this.context.get())) {
                this.view.showNetworkError();
                valid = false;
            }
            if (valid && this.context.get() != null) {
                // Stored before the call below because onCreateLoader reads them when it builds the loader.
                this.content = content;
                this.contact = contact;
                this.view.showProgress();
                // Uses id 1, the same id passed in onDismiss.
                this.loaderManager.restartLoader(1, null, this).onContentChanged();
            }
        }
    }

    @Override public final void onCancel() {
        onDismiss();
        super.detachView();
    }

    @Override public final void onDismiss() {
        if (this.loaderManager != null) {
            this.loaderManager.destroyLoader(1);
        }
    }

    @Override public final void onLoaderReset(Loader loader) {
    }

    @Override public final Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Built again for each send (onDismiss destroys the last one), with the content and contact
        // of that send. Null text becomes an empty string.
        if (this.context.get() != null) {
            String text;
            Context context = this.context.get();
            if (this.content != null) {
                text = this.content;
            } else {
                text = "";
            }
            this.loader = new FeedbackLoader(context, text, this.contact != null ? this.contact : "");
        }
        return this.loader;
    }
}
