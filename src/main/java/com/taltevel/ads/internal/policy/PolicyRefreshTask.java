/*
 * Wraps PolicyManager.refresh as a Runnable, so the blocking fetch can run on an executor instead
 * of the caller's thread.
 */
package com.taltevel.ads.internal.policy;

/**
 * Fetches the policy on the executor.
 */
public final class PolicyRefreshTask implements Runnable {
    private final PolicyManager manager;

    public PolicyRefreshTask(PolicyManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.refresh();
    }
}
