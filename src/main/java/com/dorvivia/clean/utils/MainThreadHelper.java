/*
 * Lazily creates one shared instance holding a Handler on the main looper, the application object
 * from App.getInstance() and a counter starting at 0. getInstance() is synchronized, so concurrent
 * first calls still build only one instance.
 */
package com.dorvivia.clean.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvivia.clean.App;

public final class MainThreadHelper {
    private Context appContext;

    private Handler handler;
    private static MainThreadHelper instance;

    private int count;

    private MainThreadHelper(Context context) {
        handler = new Handler(Looper.getMainLooper());
        appContext = context;
        count = 0;
    }

    public static synchronized MainThreadHelper getInstance() {
        if (instance == null) {
            instance = new MainThreadHelper(App.getInstance());
        }
        return  instance;
    }
}
