/*
 * Runs a batch force-stop of pending packages as a background Service and reports progress to a
 * Host callback. Numbered messages arrive on the BackgroundHandler through onHandleMessage.
 * Message 17 hands the pending list and this service's Messenger binder to the accessibility
 * controller's service, and the kill messages that come back are forwarded to the Host. The nested
 * receiver flags interruption and posts 18, which leads through handleDisconnect to 19, the
 * teardown that ends in stopSelf. dispatcher, messenger, receiver and host are never assigned in
 * this class, so they must be set before the messages that use them arrive.
 */
package com.tools.remotebg.accessibility.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorvivia.clean.App;
import com.dorvivia.clean.result.ad.ResultAdController;
import com.dorvivia.clean.utils.BackgroundHandler;
import com.dorvivia.clean.utils.WindowViewHelper;
import com.tools.remotebg.accessibility.control.AccessibilityController;
import com.tools.remotebg.accessibility.remotebg.SleepAccessibilityService;

import java.util.ArrayList;

public class MFDisposeServices extends Service implements BackgroundHandler.MessageListener {
    /**
     * Starts true and is never changed in this class.
     */
    public static boolean isRunning = true;
    public WindowManager windowManager;

    public BackgroundHandler dispatcher;
    public Messenger messenger;
    /**
     * The first MSG_KILL_START goes to killFirstPackage and every later one goes to killPackage;
     * nothing here resets it to true.
     */
    public boolean isFirstKill = true;
    public PhoneReceiver receiver;
    /**
     * Handed by reference, not copied, to controller.service.dispose when message 17 runs.
     */
    public ArrayList<String> pendingPackages = new ArrayList<>();
    public int disposeCount = 0;
    /**
     * Set only by PhoneReceiver and never cleared here. Once true, message 17 only re-enables the
     * controller, message 18 calls host.interrupt, and timeout 11005 is ignored.
     */
    public boolean interrupted = false;
    public boolean working = false;
    public Host host;

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this instance on the app singleton; onDestroy clears it only if it still
        // points here, so a newer instance's registration survives.
        App.getInstance().accessibilityService = this;
        Log.d("MFDisposeServices", "onCreate");
        // A failed lookup is swallowed and leaves windowManager null.
        try {
            windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; all work is driven through dispatcher
        // messages instead.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MFDisposeServices", "onDestroy");
        if (App.getInstance().accessibilityService == this) {
            App.getInstance().accessibilityService = null;
        }
        // Each cleanup step has its own try, so a failure quitting the dispatcher does not skip
        // unregistering the receiver.
        try {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (receiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, for example after message 19 has already unregistered it; the empty
                // catch absorbs that.
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Shutdown is requested as message 19 on the dispatcher rather than done inline, so the
     * teardown runs in onHandleMessage like every other step.
     */
    public final void handleDisconnect() {
        Log.d("MFDisposeServices", "onDisconnected");
        try {
            // ask the handler to shut everything down
            dispatcher.sendEmpty(19);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        Log.d("MFDisposeServices", "msg.what:" + msg.what);
        switch (msg.what) {
            case 1: // start disposing
                if (host != null) {
                    host.startDispose(0);
                }
                break;
            // A connect leads to teardown: message 3 follows 100 ms later, calls handleDisconnect
            // and queues 19.
            case 2: // connected
                AccessibilityController.getInstance().enable();
                dispatcher.sendEmptyDelayed(3, 100);
                break;
            case 3: // disconnect
                handleDisconnect();
                break;
            // Passes the remote side this service's Messenger binder, a channel replies can use,
            // along with the live pendingPackages list; a failing call is only logged.
            case 17: { // start killing the pending packages
                if (interrupted) {
                    AccessibilityController.getInstance().enable();
                    break;
                }
                AccessibilityController controller = AccessibilityController.getInstance();

                IBinder service = messenger.getBinder();

                ArrayList<String> list = pendingPackages;
                try {
                controller.service.dispose(service, list);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } break;
            // host.interrupt runs only when the flag is set. The controller is re-enabled either
            // way, and 19 is queued about 500 ms later via the delayed handleDisconnect.
            case 18: // interrupted
                Log.d("MFDisposeServices", "MSG_INTERRUPT");
                if (interrupted && host != null) {
                    host.interrupt();
                }
                AccessibilityController.getInstance().enable();
                Log.d("MFDisposeServices", "hideView");


                dispatcher.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDisconnect();
                    }
                }, 500);
                break;
            case 19: // shut down
                dispatcher.removeCallbacks(null);
                if (dispatcher != null) {
                    dispatcher.quit();
                }
                try {
                    if (receiver != null) {
                        unregisterReceiver(receiver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("MFDisposeServices", "thread join");
                // stopSelf leads to onDestroy, which repeats the quit and unregister; the repeated
                // unregister's exception is caught there.
                stopSelf();
                Log.d("MFDisposeServices", "looper quit");
                break;
            // The package name travels in the message Bundle under the key "MESSAGE".
            case SleepAccessibilityService.MSG_KILL_START: // kill one package
                String packageName = msg.getData().getString("MESSAGE");
                if (isFirstKill) {
                    isFirstKill = false;
                    Log.d("MFDisposeServices", "killFirstPackage:" + packageName);
                    host.killFirstPackage(packageName);
                } else {
                    Log.d("MFDisposeServices", "killFirstPackage:" + packageName);
                    host.killPackage(packageName);
                }
                break;
            // Done, already-stopped and failed (below) all call endDisposeOne, so every outcome
            // advances the Host by one package the same way.
            case SleepAccessibilityService.MSG_KILL_DONE:
            case SleepAccessibilityService.MSG_ALREADY_STOPPED: // one package done
                Log.d("MFDisposeServices", "MSG_KILL_ONE_END");
                String packageName1 = msg.getData().getString("MESSAGE");
                endDisposeOne();
                break;
            case SleepAccessibilityService.MSG_KILL_FAILED: // force stop failed
                Log.d("MFDisposeServices", "TYPE_PACKAGE_FORCE_ERROR_INT");
                endDisposeOne();
                break;

            // A timeout is reported only when no interruption was flagged and a host exists.
            case 11005: // timeout
                if (!interrupted && host != null) {
                    host.onDisposeTimeout();
                }
                break;
        }
    }

    /**
     * WindowManager throws IllegalArgumentException when the view is not attached; that case is
     * silently ignored.
     */
    public final void updateView(View view, ViewGroup.LayoutParams params) {
        try {
            windowManager.updateViewLayout(view, params);
        } catch (IllegalArgumentException e) {
        }
    }

    public final void removeView(View view) {
        try {
            WindowViewHelper.removeView(windowManager, view);

        } catch (IllegalArgumentException e) {
        }
    }


    /**
     * Unlike message 1, this path calls host without a null check, so host must be set before any
     * kill result arrives.
     */
    private void endDisposeOne() {
        Log.d("MFDisposeServices", "endDisposeOne");
        host.endDispose();

    }

    /**
     * Turns user or system events that take focus away into an interruption: it sets interrupted
     * and posts message 18.
     */
    public final class PhoneReceiver extends BroadcastReceiver {
        public PhoneReceiver() {
        }

        /**
         * Receive broadcast
         */

        @Override
        public final void onReceive(Context context, Intent intent) {


            // Screen-off and phone-state broadcasts interrupt unconditionally.
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF") || intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                String reason = intent.getAction().replace("android.intent.action.", "");
                interrupted = true;
                dispatcher.obtainMessage(18).sendToTarget();
            }
            // For a system-dialog close, only the "reason" extra decides. Errors reading it,
            // including OutOfMemoryError, leave reason null, which matches no case.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = null;
                try {
                    reason = intent.getStringExtra("reason");
                } catch (Exception | OutOfMemoryError e) {
                }

                // The reasons tested are mutually exclusive and the actions above are distinct, so
                // each broadcast posts message 18 at most once.
                if (TextUtils.equals(reason, "homekey")) {
                    Log.d("MFDisposeServices", "homekey MSG_INTERRUPT");
                    interrupted = true;
                    dispatcher.obtainMessage(18).sendToTarget();
                }
                if (TextUtils.equals(reason, "lock")) { // 锁屏
                    interrupted = true;
                    dispatcher.obtainMessage(18).sendToTarget();
                } else if (TextUtils.equals(reason, "recentapps")) { // home键显示最近使用的程序列表
                    interrupted = true;
                    dispatcher.obtainMessage(18).sendToTarget();
                } else if (TextUtils.equals(reason, "assist")) { // samsung long press Home key
                    interrupted = true;
                    dispatcher.obtainMessage(18).sendToTarget();
                }
            }
        }
    }

    /**
     * Callbacks the service drives: startDispose, killFirstPackage, killPackage, endDispose,
     * onDisposeTimeout and interrupt are called from onHandleMessage, while createLayoutParams,
     * createView, getOverlay and reset are not called in this class.
     */
    public interface Host {

        WindowManager.LayoutParams createLayoutParams();

        View createView(String[] packages, int saveTimeMinutes);

        void startDispose(int delay);

        void killFirstPackage(String packageName);

        void killPackage(String packageName);

        ResultAdController getOverlay();

        void endDispose();

        void onDisposeTimeout();

        void interrupt();

        void reset();

    }
}
