package com.taltevel.ads.internal.ui;

import android.content.Context;

import com.taltevel.view.VirgoView;

/**
 * The view the SDK's view factory makes for a template id.
 */
public final class DefaultVirgoView extends VirgoView {
    public DefaultVirgoView(Context context, String templateId) {
        super(context, templateId);
    }
}
