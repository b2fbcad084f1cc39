package com.taltevel.ads.internal.cache;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The requests of one load. The latch opens when every request has finished, or when the
 * requests finished so far, in slot order, hold the expected number of ads; later results are no
 * longer reported.
 */
final class LoadBatch implements AdRequest.DoneListener {
    final Handler handler;
    final long startTime;
    final int expectedCount;
    final List<AdRequest> requests = new ArrayList<>();
    final CountDownLatch latch = new CountDownLatch(1);

    LoadBatch(Handler handler, long startTime, int expectedCount) {
        this.handler = handler;
        this.startTime = startTime;
        this.expectedCount = expectedCount;
    }

    @Override
    public synchronized void onDone() {
        int loaded = 0;
        boolean allDone = true;
        for (AdRequest request : requests) {
            if (request.ad == null && request.error == null) {
                allDone = false;
                break;
            }
            if (request.ad != null) {
                loaded++;
            }
        }
        if (allDone || loaded >= expectedCount) {
            for (AdRequest request : requests) {
                request.callbackDone = true;
            }
            latch.countDown();
        }
    }
}
