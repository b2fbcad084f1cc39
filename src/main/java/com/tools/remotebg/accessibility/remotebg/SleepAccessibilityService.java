package com.tools.remotebg.accessibility.remotebg;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tools.ipc.AutoBind;
import com.tools.ipc.BinderCache;
import com.tools.remotebg.accessibility.control.IDisposeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Force-stops apps through their Settings app-info page: for each package it opens the page,
 * clicks "Force stop", then the OK of the confirmation dialog. Every step is reported to the
 * Messenger given to dispose (MFDisposeServices) with the package in the "MESSAGE" extra.
 */
public class SleepAccessibilityService extends AccessibilityService {
    public static final int MSG_KILL_START = 11001;
    public static final int MSG_KILL_DONE = 11002;
    public static final int MSG_ALREADY_STOPPED = 11003;
    public static final int MSG_KILL_FAILED = 11004;
    /** The pass is over: every package was handled. */
    public static final int MSG_DISPOSE_END = 11005;
    private static final long STEP_TIMEOUT = 6000;
    private static final String FORCE_STOP_ID = "com.android.settings:id/force_stop_button";
    private static final String FORCE_STOP_TEXT = "Force stop";
    private static final String DIALOG_OK_ID = "android:id/button1";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> queue = new ArrayList<>();
    private Messenger replyTo;
    private String current;
    /** 0 idle, 1 waiting for the app-info page, 2 waiting for the confirmation dialog. */
    private int step;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishPackage(MSG_KILL_FAILED, false);
        }
    };

    private final IDisposeService.Stub stub = new IDisposeService.Stub() {
        @Override
        public void dispose(final IBinder messenger, final List<String> packages) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    replyTo = new Messenger(messenger);
                    queue.clear();
                    queue.addAll(packages);
                    nextPackage();
                }
            });
        }

        @Override
        public void stop() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(timeout);
                    queue.clear();
                    step = 0;
                }
            });
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The AutoBind registered by DroidCleanService, or a local one in this process.
        IBinder lookup = BinderCache.getInstance().lookup("accessibility_service");
        AutoBind autoBind = lookup != null ? AutoBind.AutoBindStub.asInterface(lookup) : new AccessibilityAutoBind();
        try {
            autoBind.bind(stub.asBinder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void nextPackage() {
        handler.removeCallbacks(timeout);
        if (queue.isEmpty()) {
            step = 0;
            reply(MSG_DISPOSE_END, current);
            return;
        }
        current = queue.remove(0);
        step = 1;
        reply(MSG_KILL_START, current);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", current, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            startActivity(intent);
        } catch (Exception e) {
            finishPackage(MSG_KILL_FAILED, false);
            return;
        }
        handler.postDelayed(timeout, STEP_TIMEOUT);
    }

    /** Reports the package's outcome, leaves its page when it was reached, then goes on. */
    private void finishPackage(int what, boolean leavePage) {
        step = 0;
        reply(what, current);
        if (leavePage) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
        nextPackage();
    }

    private void reply(int what, String packageName) {
        if (replyTo == null) {
            return;
        }
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("MESSAGE", packageName);
        msg.setData(data);
        try {
            replyTo.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (step == 0) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            root = event.getSource();
        }
        if (root == null) {
            return;
        }
        if (step == 1) {
            AccessibilityNodeInfo button = clickable(findNode(root, FORCE_STOP_ID, FORCE_STOP_TEXT));
            if (button == null || !isPageOf(root, current)) {
                return;
            }
            // A disabled button means the app is stopped already.
            if (!button.isEnabled()) {
                finishPackage(MSG_ALREADY_STOPPED, true);
            } else if (button.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                step = 2;
            }
        } else {
            AccessibilityNodeInfo ok = clickable(findNode(root, DIALOG_OK_ID, null));
            if (ok != null && ok.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                finishPackage(MSG_KILL_DONE, true);
            }
        }
    }

    /** Whether the window shows this package's label or name; true when the label cannot be read. */
    private boolean isPageOf(AccessibilityNodeInfo root, String packageName) {
        CharSequence label;
        try {
            PackageManager pm = getPackageManager();
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        if (label == null) {
            return true;
        }
        return findNode(root, null, label.toString()) != null || findNode(root, null, packageName) != null;
    }

    /** Depth-first search for the node with this view id, or with this text when one is given. */
    private static AccessibilityNodeInfo findNode(AccessibilityNodeInfo node, String id, String text) {
        if (node == null) {
            return null;
        }
        if ((id != null && TextUtils.equals(id, node.getViewIdResourceName()))
                || (text != null && node.getText() != null && text.equalsIgnoreCase(node.getText().toString()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNode(node.getChild(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The node, or its nearest clickable parent when the label itself is not clickable. */
    private static AccessibilityNodeInfo clickable(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node;
    }

    @Override
    public void onInterrupt() {
    }
}
