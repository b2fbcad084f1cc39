package com.amplitude.ad;

import android.os.Handler;
import android.os.HandlerThread;

public final class WorkerThread extends HandlerThread {
    Handler handler;

    public WorkerThread(String name) {
        super(name);
    }

    final void post(Runnable client) {
        ensureHandler();
        handler.post(client);
    }

    /**
     * getLooper blocks until the thread's looper exists, so the thread must already be started.
     * The handler is created only once.
     */
    final synchronized void ensureHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
    }
}
