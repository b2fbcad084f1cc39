/*
 * Runnable that PolicyManager.loadServerPolicy posts to the main-thread handler when loading
 * fails; it calls onPolicyFailed on each registered listener.
 */
package com.dorvivia.clean.policy;

import android.util.Log;

import com.dorvivia.clean.policy.remote.PolicyException;

import java.util.ArrayList;

final class PolicyFailureNotifier implements Runnable {
    final PolicyManager manager;
    final PolicyException exception;

    PolicyFailureNotifier(PolicyManager manager, PolicyException exception) {
        this.manager = manager;
        this.exception = exception;
    }

    @Override
    public final void run() {
        Log.d("AppPolicyManager", "postPolicyUpdateFailed");
        // Copying the set first lets listeners add or remove themselves inside the callback
        // without disturbing the iteration.
        ArrayList<PolicyManager.PolicyListener> list = new ArrayList<>();
        list.addAll(manager.listeners);
        if (list.size() > 0) {
            for (PolicyManager.PolicyListener listener : list) {
                listener.onPolicyFailed();
            }
        }
    }
}
