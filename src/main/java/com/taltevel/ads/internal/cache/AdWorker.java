package com.taltevel.ads.internal.cache;

import android.os.HandlerThread;

/**
 * The thread on whose looper the slot requests of a load run.
 */
final class AdWorker extends HandlerThread {
    private static AdWorker instance;

    private AdWorker() {
        super("ad_worker");
    }

    static synchronized AdWorker getInstance() {
        if (instance == null) {
            instance = new AdWorker();
            instance.start();
        }
        return instance;
    }
}
