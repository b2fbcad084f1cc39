/*
 * Runs a one-shot 45-second timeout on a java.util.Timer and calls the listener's onTimeout when
 * it expires. start or schedule arms or re-arms it, and cancel disarms it and drops the Timer.
 */
package com.dorvivia.clean.cleaner.ui;

import java.util.Timer;
import java.util.TimerTask;

public final class TimeoutDetector {
    private int timeoutMillis = 0;
    TimeoutListener listener = null;
    private Timer timer = null;
    private TimerTask timerTask = null;

    public TimeoutDetector(TimeoutListener listener) {
        timeoutMillis = 45000;
        this.listener = listener;
    }

    public final void start() {
        new StringBuilder("开始超时检测!").append(this);
        schedule();
    }

    /**
     * Re-arming cancels the pending task and reuses the Timer. cancel() nulls the Timer because a
     * cancelled Timer accepts no tasks, so a new one is made here.
     */
    public final synchronized void schedule() {
        try {
            if (this.timer == null) {
                this.timer = new Timer();
            }

            if (this.timerTask != null) {
                this.timerTask.cancel();
            }

            this.timerTask = new TimerTask() {
                @Override
                public final void run() {
                    new StringBuilder("发生超时!").append(this);
                    synchronized (TimeoutDetector.this) {
                        // A task that was replaced or cancelled after it began running finds it is
                        // no longer current and does nothing. The listener is called outside the
                        // lock.
                        if (TimeoutDetector.this.timerTask != this) {
                            return;
                        }
                        TimeoutDetector.this.cancel();
                    }
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
            };

            this.timer.schedule(this.timerTask, this.timeoutMillis);
        } catch (Exception ignore) {
        }

    }

    public final synchronized void cancel() {
        try {
            new StringBuilder("停止超时检测!").append(this);

            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }

            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        } catch (Exception ignore) {
        }

    }

    public interface TimeoutListener {
        void onTimeout();
    }
}
