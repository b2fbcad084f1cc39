/*
 * Process-wide singleton that keeps the latest ActivePackageIndex built from PackageScanner's
 * package list. Its constructor starts the scanner: on a first run, with the preference flag
 * unset, it queues FINISHED_INIT to scan the installed packages; otherwise it queues
 * SAVE_TO_MEMORY to load the saved list. It then registers its scan listener and queues NOTIFY.
 * Each listener callback runs on the scanner's thread, copies the list and posts it to this
 * helper's own background handler, where onHandleMessage builds a new index and sets loaded.
 */
package com.dorvivia.clean.applock.parser;

import android.os.Message;

import com.dorvivia.clean.utils.BackgroundHandler;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class LockHelper implements BackgroundHandler.MessageListener {
    public static LockHelper instance;

    public BackgroundHandler handler;
    public ActivePackageIndex index;
    /**
     * Both callbacks clear loaded before posting, so between a new list arriving and its index
     * being built, loaded reads false.
     */
    public PackageScanner.ScanListener scanListener = new PackageScanner.ScanListener() {
        @Override
        public final void onScanComplete(List<PackageEntry> list) {
            loaded = false;
            Message msg = handler.handler.obtainMessage();
            msg.obj = new ArrayList<>(list);
            msg.sendToTarget();
        }

        @Override
        public final void onScanUpdated(List<PackageEntry> list) {
            loaded = false;
            Message msg = handler.handler.obtainMessage();
            msg.obj = new ArrayList<>(list);
            msg.sendToTarget();
        }
    };
    public boolean loaded = false;

    /**
     * Creates the single helper lazily, under the class lock, on the first call.
     */
    public static LockHelper getInstance() {
        if (instance == null) {
            synchronized (LockHelper.class) {
                if (instance == null) {
                    instance = new LockHelper();
                }
            }
        }
        return instance;
    }

    /**
     * All three posts go to the scanner's single handler thread, so they run in the order queued
     * here: the scan or load first, then NOTIFY once the listener is in place.
     */
    private LockHelper() {
        boolean needScan = false;
        loaded = false;
        handler = new BackgroundHandler("lockhelper", this);
        PackageScanner instance = PackageScanner.getInstance();
        if (!PreferenceHelper.getInstance().getBoolean(PackageScanner.PREF_KEY_INIT)) {
            needScan = true;
            // FINISHED_INIT is queued only when the scanner is not already in INIT or SCANNING, so
            // a start during a running first scan does not queue a second one.
            if (instance.state != PackageScanner.INIT && instance
                    .state != PackageScanner.SCANNING) {
                instance.ensureHandler();
                instance.state = PackageScanner.INIT;
                instance.handler.obtainMessage(PackageScanner.FINISHED_INIT)
                        .sendToTarget();
            }
        }
        // Once the first scan has been done, state is set to FINISHED_SCAN and the saved list is
        // loaded from the database through SAVE_TO_MEMORY.
        if (!needScan) {
            instance.ensureHandler();
            instance.state = PackageScanner.FINISHED_SCAN;
            instance.handler.obtainMessage(PackageScanner.SAVE_TO_MEMORY)
                    .sendToTarget();
        }
        PackageScanner instance1 = PackageScanner.getInstance();
        final PackageScanner.ScanListener scanListener = this.scanListener;
        if (scanListener == null) {
            instance1.listeners.clear();
            instance1.listeners = new ArrayList<>();
        } else {
            if (instance1.listeners == null) {
                instance1.listeners = new ArrayList<>();
            }
            instance1.listeners.add(scanListener);
        }

        // NOTIFY goes out after the listener is added. It repeats every 50 ms until the scanner
        // reaches FINISHED and pushes the current list each time, so the index tracks the scan
        // while it runs.
        instance1 = PackageScanner.getInstance();
        if (instance1.listeners != null) {
            instance1.handler.obtainMessage(PackageScanner.NOTIFY).sendToTarget();
        }
    }

    @Override
    public void onHandleMessage(Message message) {
        try {
            // The index is built from a copy of the scanner's list, taken on the scanner's thread.
            // A failed cast leaves the previous index in place.
            List<PackageEntry> data = (List<PackageEntry>) message.obj;
            index = new ActivePackageIndex(data);
            loaded = true;
        } catch (Exception e) {
            // no ops
        }
    }
}
