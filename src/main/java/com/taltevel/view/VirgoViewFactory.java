package com.taltevel.view;

import android.content.Context;

public interface VirgoViewFactory {
    VirgoView createView(Context context, String templateId);
}
