package com.dorvivia.clean.utils;

import android.os.Looper;

/**
 * Helpers for overlay windows.
 */
public final class OverlayUtils {
    /**
     * Readies the calling thread for adding an overlay window: the window's views need a Looper on
     * the thread that adds them.
     */
    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
