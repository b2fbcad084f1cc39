/*
 * Finds the foreground package and watches it with a self-rescheduling poll on the WatchDog
 * thread. startWatching creates the thread and sends the first message, and each handled message
 * queries the package and schedules the next one. Removing pending messages or quitting the thread
 * therefore ends the chain. pauseWatching, rememberPackage and resumeWatching move the shared
 * volatile state between idle, recents and resumed. stopWatching sets the invalidate state, which
 * makes those three calls do nothing until startWatching runs again. lastPackage holds the last
 * reported or remembered package, so a package is reported only when it changes.
 */
package com.dorvivia.clean.applock.impl.model;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.base.model.BaseModel;
import com.dorvivia.clean.applock.parser.ActivePackageIndex;
import com.dorvivia.clean.applock.parser.LockHelper;
import com.dorvivia.clean.applock.parser.PackageEntry;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.BackgroundHandler;
import com.dorvivia.clean.utils.ImageUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Polls the foreground package on a "WatchDog" background thread and reports each newly seen
 * package through onForegroundPackage; the state field decides what a poll does.
 */
public final class ForegroundWatcher extends BaseModel implements BackgroundHandler.MessageListener {
    /**
     * The what of the poll messages: they are obtained without one, so it is 0.
     */
    private static final int MSG_POLL = 0;
    /**
     * Idle has no case in onHandleMessage, so a poll that arrives in this state is dropped and not
     * rescheduled.
     */
    private static final int STATE_IDLE = 0;
    /**
     * Set by rememberPackage; polls in this state also ignore this app's own package.
     */
    private static final int STATE_RECENTS = 1;
    private static final int STATE_RESUMED = 2;
    /**
     * Set by stopWatching; pauseWatching, rememberPackage and resumeWatching do nothing while it
     * holds.
     */
    private static final int STATE_INVALIDATE = 3;
    /**
     * Starts at -1, which onHandleMessage treats like STATE_RESUMED.
     */
    private volatile int state = STATE_IDLE - 1;
    /**
     * Replaced on each startWatching; onHandleMessage checks message targets against its current
     * handler.
     */
    private BackgroundHandler watchdog;
    private ActivityManager activityManager;
    /**
     * The package last reported to the listener or last passed to rememberPackage; a poll reports
     * only a package that differs from it.
     */
    private String lastPackage;

    public ForegroundWatcher(byte marker) {
        this();
    }

    private ForegroundWatcher() {
    }

    @Override
    public final String getForegroundPackage(Context context) {
        if (activityManager == null) {
            activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        }
        return queryForegroundPackage(context, activityManager);
    }

    /**
     * Returns an empty string when no package is found, and the poll handlers treat that as
     * nothing to report.
     */
    private String queryForegroundPackage(Context context, ActivityManager activityManager) {
        String pkg = "";
        if (android.os.Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
            if (taskList != null && !taskList.isEmpty()) {
                pkg = taskList.get(0).topActivity.getPackageName();
            }
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context
                    .USAGE_STATS_SERVICE);
            // Scans the usage events of the last 10 seconds and keeps the package of the latest
            // MOVE_TO_FOREGROUND. For example, events for A 8 s ago and B 2 s ago leave B.
            final long timeEnd = System.currentTimeMillis();
            final long beginTime = timeEnd - 10000;
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, timeEnd);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    pkg = event.getPackageName();
                }
            }
            // Only API 21 falls back to the process list when the window holds no foreground
            // event; API 22 and later return the empty string.
            if (!TextUtils.isEmpty(pkg)) {
                return pkg;
            } else if (android.os.Build.VERSION.SDK_INT < 22) {
                pkg = findForegroundProcessPackage();
            }
        }
        return pkg;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findForegroundProcessPackage() {
        try {
            LockHelper helper = LockHelper.getInstance();
            ActivityManager.RunningAppProcessInfo topProcess = activityManager.getRunningAppProcesses().get(0);
            // Whether the top process belongs to a known package and declares an activity
            boolean hasActivity = false;
            if (helper.loaded) {
                ActivePackageIndex index = helper.index;
                if (index.packages != null && index.packages.size() > 0) {
                    Iterator<PackageEntry> iterator = index.packages.iterator();
                    // Set at the first process entry that matches by name and uid, which ends the
                    // outer loop whether or not an activity was found.
                    boolean matched = false;
                    entries:
                    while (iterator.hasNext() && !matched) {
                        PackageEntry entry = iterator.next();
                        if (entry.processes != null) {
                            for (Map.Entry<String, List<PackageEntry.ComponentInfo>> process : entry.processes.entrySet()) {
                                if (TextUtils.equals(process.getKey(), topProcess.processName)
                                        && topProcess.uid == index.uidMap.get(entry.packageName)) {
                                    for (PackageEntry.ComponentInfo component : process.getValue()) {
                                        if (TextUtils.equals(component.classStats, "activity")) {
                                            matched = true;
                                            hasActivity = true;
                                            // Continuing the labeled loop re-tests its condition,
                                            // which now fails because matched is true.
                                            continue entries;
                                        }
                                    }
                                    matched = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (hasActivity && activityManager.getRunningAppProcesses().get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // Keeps the part before a colon, so a process named com.example:remote yields
                // com.example.
                return activityManager.getRunningAppProcesses().get(0).processName.split(":")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final boolean hasActivityManager() {
        // Fetches the activity manager on the first call and reports whether it could be obtained.
        if (activityManager == null) {
            activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager != null;
    }

    @Override
    public final boolean startWatching() {
        state = STATE_RESUMED;
        // Every start of the service comes here: the previous poll thread stops, so only one
        // poll chain runs.
        if (watchdog != null) {
            watchdog.quit();
        }
        watchdog = new BackgroundHandler("WatchDog", this);
        if (state == STATE_IDLE - 1 || state == STATE_RESUMED || state == STATE_RECENTS) {
            // The message has what 0, equal to MSG_POLL, so pauseWatching and resumeWatching can
            // remove it.
            Message msg = watchdog.handler.obtainMessage();
            msg.sendToTarget();
        }
        return true;
    }

    @Override
    public final void pauseWatching() {
        if (state != STATE_INVALIDATE) {
            state = STATE_IDLE;
            // Removing the pending poll ends the self-rescheduling chain until resumeWatching
            // starts it again.
            watchdog.removeMessages(MSG_POLL);
        }
    }

    @Override
    public final void rememberPackage(String packageName) {
        if (state != STATE_INVALIDATE) {
            // The poll keeps running, and the next change is reported only if it is neither this
            // package nor this app's own package.
            state = STATE_RECENTS;
            lastPackage = packageName;
        }
    }

    @Override
    public final void resumeWatching() {
        if (state != STATE_INVALIDATE) {
            state = STATE_RESUMED;
            // Removing pending polls before sending a new one keeps a single chain running instead
            // of two.
            watchdog.removeMessages(MSG_POLL);
            Message msg = watchdog.handler.obtainMessage();
            msg.sendToTarget();
        }
    }

    @Override
    public final void stopWatching() {
        state = STATE_INVALIDATE;
        // Of the shown methods, only startWatching leaves this state, and it builds a new
        // watchdog.
        watchdog.quit();
    }

    @Override
    public final void onHandleMessage(Message msg) {
        // Stays null unless the new package's icon can be turned into a palette.
        Palette.Builder iconPalette = null;
        BackgroundHandler dog = watchdog;
        // Drops a message whose target is not the current watchdog's handler, such as one left on
        // a thread that startWatching replaced.
        if (dog.handler != msg.getTarget()) {
            return;
        }
        switch (state) {
            case STATE_RESUMED:
            case -1:
                String pkg = queryForegroundPackage(App.getInstance(), activityManager);
                // Reports only when the package changes, so staying in one app does not repeat
                // onForegroundPackage.
                if (!TextUtils.isEmpty(pkg) && !TextUtils.equals(pkg, lastPackage)) {
                    lastPackage = pkg;
                    // This also moves the initial -1 state to STATE_RESUMED once a package is
                    // reported.
                    state = STATE_RESUMED;
                    // The icon palette is optional. A failure leaves iconPalette null and
                    // onForegroundPackage still runs.
                    try {
                        iconPalette = Palette.from(ImageUtils.toBitmap(AppUtils.getAppIcon(AppUtils
                                .getPackageInfo(App.getInstance(), pkg, 0))));
                    } catch (Exception e) {
                    }
                    if (getListener() != null) {
                        getListener().onForegroundPackage(lastPackage, iconPalette);
                    }
                }
                // Rescheduled whether or not a package was reported, so polling continues until
                // its messages are removed or the thread quits. The delay comes from sendDelayed.
                Message newMsg = dog.handler.obtainMessage();
                dog.sendDelayed(newMsg);
                break;
            case STATE_RECENTS:
                // Without a report the state stays STATE_RECENTS on later polls, so the
                // own-package filter stays in force until another package comes to the front.
                pkg = queryForegroundPackage(App.getInstance(), activityManager);
                // Also skips this app's own package. A report moves the state back to STATE_RESUMED.
                if (!TextUtils.isEmpty(pkg) && !TextUtils.equals(pkg, App.getInstance().getPackageName()) &&
                        !TextUtils.equals(pkg, lastPackage)) {
                    lastPackage = pkg;
                    state = STATE_RESUMED;
                    try {
                        iconPalette = Palette.from(ImageUtils.toBitmap(AppUtils.getAppIcon(AppUtils
                                .getPackageInfo(App.getInstance(), pkg, 0))));
                    } catch (Exception e) {
                    }
                    if (getListener() != null) {
                        getListener().onForegroundPackage(lastPackage, iconPalette);
                    }
                }
                newMsg = dog.handler.obtainMessage();
                dog.sendDelayed(newMsg);
                break;
        }
    }
}
