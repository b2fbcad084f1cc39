package com.taltevel.view;

import android.content.Context;

/**
 * Holds the factory that makes template views; AdSdk.init sets it.
 */
public final class VirgoViewManager {
    private static VirgoViewManager instance;
    public VirgoViewFactory viewFactory;

    public static synchronized VirgoViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new VirgoViewManager();
        }
        return instance;
    }
}
