/*
 * Drives a general junk scan and the clean that follows it through the clean service, and relays
 * progress to a single listener. onScanStart registers this object on CleanEventBus, then creates
 * and starts a scan task on a worker thread. onJunkSelected and onScanStop reuse the task id
 * stored there, so onScanStart must come first. onEvent starts one TimeoutDetector when the whole
 * scan starts and another when recycling starts, calls schedule on it as items and junk types
 * progress, and cancels it on total completion. It also forwards some of the messages to the
 * listener, and a timeout from either detector marks the controller as timed out and is reported
 * through the listener.
 */
package com.dorvivia.clean.cleaner.ui;

import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventBus;
import com.dorvivia.clean.cleaner.scanutil.CleanRecord;
import com.dorvivia.clean.cleaner.service.CleanResultReceiver;
import com.dorvivia.clean.cleaner.service.CleanServiceManager;
import com.dorvivia.clean.track.AnalyticsManager;

import java.util.List;
import java.util.Map;

public final class CleanScanController implements com.dorvivia.clean.cleaner.cleanevent.CleanEventListener, CleanUiContracts.ScanCallback {

    /**
     * Created on TotalScanStart and replaced on any later TotalScanStart; it stays null until
     * then, which is why every use checks for null.
     */
    TimeoutDetector generalScanTimer = null;
    TimeoutDetector recyTimer = null;

    /**
     * Set by either timer callback and never cleared here, so once it is true every later event is
     * dropped for this controller's lifetime; volatile so the write made in a timer callback is
     * seen by whichever thread calls onEvent.
     */
    volatile boolean timedOut = false;
    /**
     * Written by the worker thread in onScanStart and read by the worker threads of onJunkSelected
     * and onScanStop; it stays 0 if those run before createScanTask returns.
     */
    volatile int taskId;

    CleanEventListener listener;

    public CleanScanController(CleanEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onScanStart() {
        // The listener is added before the task is created, so events produced by startScan can
        // already reach onEvent.
        CleanEventBus.addListener(this);
        new Thread() {
            public void run() {
                try {
                    taskId = CleanServiceManager.getInstance().getCleanService().createScanTask(new CleanResultReceiver());
                    CleanServiceManager.getInstance().getCleanService().startScan(taskId);
                } catch (Exception e) {
                    // A failure to create or start the task is reported as a scan timeout, because
                    // that is the only error signal the listener has.
                    if (null != listener) listener.onGeneralScanTimeout();
                }
            }
        }.start();
    }

    @Override
    public final void onJunkSelected(final Map<JunkType, List<Integer>> selection) {
        new Thread() {
            public void run() {
                try {
                    // Passes the selection unchanged along with the current task id; a failure is
                    // reported as a recycling timeout.
                    CleanServiceManager.getInstance().getCleanService().cleanSelected(taskId, selection);
                } catch (Exception e) {
                    if (null != listener) listener.onGeneralRecyTimeout();
                }
            }
        }.start();
    }

    @Override
    public final void onScanStop() {
        new Thread() {
            public void run() {
                try {
                    if (null != generalScanTimer) generalScanTimer.cancel();
                    if (null != recyTimer) recyTimer.cancel();

                    // Any exception from cancelling or stopping is swallowed, so stopping never
                    // surfaces an error to the caller.
                    CleanServiceManager.getInstance().getCleanService().stopTask(taskId);
                } catch (Exception e) {
                }
            }
        }.start();

        // Removal runs right away on the calling thread while the stop runs in the background, so
        // this controller leaves the bus without waiting for the task to stop.
        CleanEventBus.removeListener(this);
    }

    @Override
    public final void onEvent(CleanRecord record) {
        // Only general-scene events are handled, and none after a timeout
        if (record.scene == CleanScene.General && !timedOut) {
            if (record.message == CleanMessage.TotalScanStart) {
                // This branch starts the detector and logs analytics but forwards nothing to the
                // listener.
                generalScanTimer = new TimeoutDetector(new TimeoutDetector.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        AnalyticsManager.getInstance().trackEvent("event_junk_general_scan_timeout");
                        timedOut = true;

                        if (null != listener) listener.onGeneralScanTimeout();
                    }
                });
                generalScanTimer.start();

                AnalyticsManager.getInstance().trackEvent("event_junk_general_scan_start");
            }
            else if (record.message == CleanMessage.ItemScanStart) {
                // Item starts call schedule on the scan timer and are also forwarded, while
                // junk-type completions below only call schedule.
                if (null != generalScanTimer) generalScanTimer.schedule();

                if (null != listener) listener.onEvent(record);
            }
            else if (record.message == CleanMessage.JunkTypeScanComplete) {
                if (null != generalScanTimer) generalScanTimer.schedule();
            }
            else if (record.message == CleanMessage.CleanTypeScanComplete) {
                if (null != listener) listener.onEvent(record);
            }
            else if (record.message == CleanMessage.TotalScanComplete) {
                // The detector is cancelled before the listener hears of completion, so it cannot
                // fire after the scan is reported finished.
                if (null != generalScanTimer) generalScanTimer.cancel();

                if (null != listener) listener.onEvent(record);
            }
            else if (record.message == CleanMessage.TotalRecyStart) {
                // Recycling follows the same pattern: ItemRecyStart and JunkTypeRecyComplete only
                // call schedule, while CleanTypeRecyComplete and TotalRecyComplete are forwarded.
                recyTimer = new TimeoutDetector(new TimeoutDetector.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        AnalyticsManager.getInstance().trackEvent("event_junk_general_recy_timeout");
                        timedOut = true;

                        if (null != listener) listener.onGeneralRecyTimeout();
                    }
                });
                recyTimer.start();

                AnalyticsManager.getInstance().trackEvent("event_junk_general_recy_start");
            }
            else if (record.message == CleanMessage.ItemRecyStart) {
                if (null != recyTimer) recyTimer.schedule();
            }
            else if (record.message == CleanMessage.JunkTypeRecyComplete) {
                if (null != recyTimer) recyTimer.schedule();
            }
            else if (record.message == CleanMessage.CleanTypeRecyComplete) {
                if (null != listener) listener.onEvent(record);
            }
            else if (record.message == CleanMessage.TotalRecyComplete) {
                if (null != recyTimer) recyTimer.cancel();

                if (null != listener) listener.onEvent(record);
            }
        }
    }

    /**
     * Calls arrive from onEvent, from the detector callbacks, or from the worker threads started
     * in onScanStart and onJunkSelected, so an implementation cannot assume a single thread.
     */
    public interface CleanEventListener {
        void onEvent(CleanRecord record);
        void onGeneralScanTimeout();
        void onGeneralRecyTimeout();
    }

}
