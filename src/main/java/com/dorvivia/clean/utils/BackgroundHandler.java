/*
 * Runs a HandlerThread and a Handler bound to its looper, so every message sent through the
 * wrapper methods is handled on that background thread and passed to the MessageListener given at
 * construction. Each constructor starts the thread before creating the Handler, because the looper
 * only exists once the thread runs. quit() clears all pending messages and callbacks and then
 * stops the looper, so it should be the last call made.
 */
package com.dorvivia.clean.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

/**
 * Handy background handler implementation with multiple message callback supported.
 *
 */
public final class BackgroundHandler {
    private HandlerThread thread;
    public Handler handler;
    private MessageListener listener;

    public BackgroundHandler(String threadName, final MessageListener listener) {
        this.listener = listener;
        this.thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // With a null listener every message is still dequeued but dropped without effect.
                if (listener != null) {
                    listener.onHandleMessage(msg);
                }
            }
        };
    }

    /**
     * The byte argument only selects this overload; the thread runs at foreground priority.
     */
    public BackgroundHandler(String threadName, final MessageListener listener, byte foregroundOverload) {
        this.listener = listener;
        // Same setup as the other constructor, except the thread runs at
        // THREAD_PRIORITY_FOREGROUND.
        this.thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.onHandleMessage(msg);
                }
            }
        };
    }

    public Message obtainMessage(int what) {
        // The returned message has this handler as its target, so sendToTarget() delivers it to
        // the listener on the background thread.
        return handler.obtainMessage(what);
    }

    /**
     * Cause the message to be added into the messageQueue, with a delay for 300 milliseconds.
     */
    public void sendDelayed(Message m) {
        handler.sendMessageDelayed(m, 300);
    }

    public void sendEmptyDelayed(int what, long delay) {
        handler.sendEmptyMessageDelayed(what, delay);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void removeCallbacks(Object token) {
        // Removes pending callbacks and messages whose obj is the token; a null token clears the
        // whole queue, as quit() does.
        handler.removeCallbacksAndMessages(token);
    }

    public void sendEmpty(int what) {
        handler.sendEmptyMessage(what);
    }

    public void quit() {
        handler.removeCallbacksAndMessages(null);
        thread.quit();
    }

    public interface MessageListener {
        void onHandleMessage(Message msg);
    }
}
