package com.dorvivia.clean.cleaner.scanutil;

public final class RateLimiter {

    // Minimum time interval between calls to tryAcquire in millis
    private long intervalMillis = 250;
    private long lastTriggerTime = 0;

    /**
     * Acquires a permit if it can be acquired immediately.
     */
    public final boolean tryAcquire() {
        final long now = System.currentTimeMillis();
        // The first call always passes because lastTriggerTime starts at 0. With a call at t, one
        // at t+250 fails and one at t+251 passes. Rejected calls do not move the timer.
        if (now - lastTriggerTime > intervalMillis) {
            lastTriggerTime = now;
            return true;
        } else {
            return false;
        }
    }
}
