package com.dorvivia.clean.home.menu.feedback;

import android.content.Context;
import android.support.v4.content.a_2;

/**
 * Creates a new FeedbackRequest on every d() call and returns its send() result, which the
 * presenter casts to Boolean.
 */
public final class FeedbackLoader extends a_2 {
    private String content;
    private String contact;

    @Override
    public final Object d() {
        return new FeedbackRequest(this.i, this.content, this.contact).send();
    }

    public FeedbackLoader(Context context, String content, String contact) {
        super(context);
        this.content = content;
        this.contact = contact;
    }
}
