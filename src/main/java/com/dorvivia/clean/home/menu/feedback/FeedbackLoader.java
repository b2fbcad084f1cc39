package com.dorvivia.clean.home.menu.feedback;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Creates a new FeedbackRequest on every loadInBackground() call and returns its send() result, which the
 * presenter casts to Boolean.
 */
public final class FeedbackLoader extends AsyncTaskLoader<Boolean> {
    private String content;
    private String contact;

    @Override
    public final Boolean loadInBackground() {
        return new FeedbackRequest(getContext(), this.content, this.contact).send();
    }

    public FeedbackLoader(Context context, String content, String contact) {
        super(context);
        this.content = content;
        this.contact = contact;
    }
}
