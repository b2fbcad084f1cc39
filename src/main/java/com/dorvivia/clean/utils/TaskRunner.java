package com.dorvivia.clean.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Semaphore;

/**
 * Waits for the two parts of a scan. A message to handler starts a background wait;
 * each setState(1) reports one part done, and when both are done the callback runs on the main
 * thread. setState(2) and start() release a waiting thread without calling back.
 */
public final class TaskRunner {

    public interface Callback {
        void onScanFinished();
    }

    private static final int PARTS = 2;
    public final Semaphore lock = new Semaphore(0);
    public final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private volatile int state;

    public TaskRunner(Callback callback) {
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                state = 0;
                lock.drainPermits();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lock.acquireUninterruptibly(PARTS);
                        if (state != 2) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TaskRunner.this.callback.onScanFinished();
                                }
                            });
                        }
                    }
                }, "TaskRunner").start();
            }
        };
    }

    public void setState(int state) {
        this.state = state;
        if (state == 1) {
            lock.release();
        } else if (state == 2) {
            lock.release(PARTS);
        }
    }

    public void start() {
        state = 2;
        lock.release(PARTS);
    }
}
