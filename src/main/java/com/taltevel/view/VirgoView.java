package com.taltevel.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view built from a server-chosen template, named by its template id.
 */
public class VirgoView extends FrameLayout {
    public final String templateId;

    public VirgoView(Context context, String templateId) {
        super(context);
        this.templateId = templateId;
    }
}
