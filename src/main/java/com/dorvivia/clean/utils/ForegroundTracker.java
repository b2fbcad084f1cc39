/*
 * Tracks started activities and exits the process once it has had no started activity and no
 * window counted by WindowViewHelper for stopDelayMillis (5 minutes by default). The lifecycle
 * callbacks, registered once by init, move activities between the started and stopped sets and
 * post stopCheckRunnable on a main-looper Handler. Starting any activity clears every pending
 * post. When the runnable fires, it re-checks foreground state and both counts, then finishes the
 * app's tasks or stopped activities before exiting. scheduleStopCheck does nothing until init has
 * run.
 */
package com.dorvivia.clean.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorvivia.clean.App;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ForegroundTracker {
    static {
        // Runs DisplayUtils.init() once, when this class is first loaded and before any instance
        // exists.
        DisplayUtils.init();
    }

    @SuppressLint("StaticFieldLeak")
    private static ForegroundTracker instance;

    /**
     * Delay in ms before the exit check runs: 5 × 60 × 1000 = 300000. A change applies only to
     * posts made afterwards.
     */
    private static int stopDelayMillis = 5 * 60 * 1000;

    private Application application;
    private Handler handler = null;

    /**
     * Activities between onActivityStarted and onActivityStopped; a size of 0 is the main test for
     * the app being in the background.
     */
    private final HashSet<Activity> startedActivities = new HashSet<>();
    /**
     * Stopped activities not yet destroyed, kept so the per-activity path can finish them one by
     * one.
     */
    private final HashSet<Activity> stoppedActivities = new HashSet<>();

    private ActivityManager activityManager;

    private ForegroundTracker(Application application) {
        this.application = application;
        activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Synchronized and null-checked so the callbacks are registered at most once; later calls with
     * another Application are ignored.
     */
    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new ForegroundTracker(application);
            instance.application.registerActivityLifecycleCallbacks(instance.lifecycleCallbacks);
        }
    }

    /**
     * Created lazily on the main looper, so posted checks run on the main thread, where the
     * lifecycle callbacks also touch the same sets.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    // Finishes all tasks and exits the process once nothing is in the foreground.
    private Runnable stopCheckRunnable = new Runnable() {
        @Override
        public final void run() {
            // If the process is still reported in the foreground, all pending posts are dropped.
            // The check is re-armed for another full delay only when nothing is started or shown;
            // otherwise it stops until a later stop event posts it again.
            if (com.jaredrummler.android.processes.AndroidProcesses.isMyProcessInTheForeground()) {
                getHandler().removeCallbacksAndMessages(null);
                if (startedActivities.size() == 0 && WindowViewHelper.getCount() == 0) {
                    getHandler().postDelayed(stopCheckRunnable, stopDelayMillis);
                }
            } else {
                // Re-checked here because the counts may have changed during the delay.
                if (startedActivities.size() == 0 && WindowViewHelper.getCount() == 0) {
                    try {
                        if (activityManager == null) {
                            activityManager =
                                    (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                        }
                        if (activityManager != null) {
                            // On API 21+ every app task is finished and removed through AppTask,
                            // so the stopped set is simply cleared rather than walked.
                            if (Build.VERSION.SDK_INT >= 21) {
                                List<ActivityManager.AppTask> taskList =
                                        activityManager.getAppTasks();
                                if (taskList != null && taskList.size() > 0) {
                                    for (ActivityManager.AppTask task : taskList) {
                                        task.finishAndRemoveTask();
                                    }
                                }
                                stoppedActivities.clear();
                            } else {
                                // Each stopped activity that is not already finishing is finished
                                // with no transition animation. On API 17+ destroyed ones are also
                                // skipped, since isDestroyed exists only from 17. Every entry is
                                // removed from the set whether or not it was finished.
                                if (stoppedActivities.size() > 0) {
                                    Iterator<Activity> it = stoppedActivities.iterator();
                                    while (it.hasNext()) {
                                        Activity activity = it.next();
                                        if (activity != null && !activity.isFinishing()) {
                                            try {
                                                if (Build.VERSION.SDK_INT >= 17) {
                                                    if (!activity.isDestroyed()) {
                                                        activity.finish();
                                                        activity.overridePendingTransition(0, 0);
                                                    }
                                                } else {
                                                    activity.finish();
                                                    activity.overridePendingTransition(0, 0);
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        it.remove();
                                    }
                                }
                            }
                        } else {
                            // Without an ActivityManager, the same per-activity finishing is used
                            // as on releases below 21.
                            if (stoppedActivities.size() > 0) {
                                Iterator<Activity> it = stoppedActivities.iterator();
                                while (it.hasNext()) {
                                    Activity activity = it.next();
                                    if (activity != null && !activity.isFinishing()) {
                                        try {
                                            if (Build.VERSION.SDK_INT >= 17) {
                                                if (!activity.isDestroyed()) {
                                                    activity.finish();
                                                    activity.overridePendingTransition(0, 0);
                                                }
                                            } else {
                                                activity.finish();
                                                activity.overridePendingTransition(0, 0);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    it.remove();
                                }
                            }
                        }
                        // Next the accessibility service held by App is stopped and the process
                        // exits with status 0. Any exception in this sequence is swallowed, which
                        // leaves the process running.
                        System.runFinalization();
                        Service service = App.getInstance().accessibilityService;
                        if (service != null) {
                            service.stopSelf();
                        }
                        System.exit(0);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    };

    /**
     * Registered on the Application by init; these callbacks run on the main thread.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            // Cancels a pending exit check
            getHandler().removeCallbacksAndMessages(null);
            // Added after the cancel, so a started activity blocks both the dropped check and any
            // check that later re-reads the set.
            startedActivities.add(activity);
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            // Moving the activity keeps it reachable for the per-activity finishing path until it
            // is destroyed.
            startedActivities.remove(activity);
            stoppedActivities.add(activity);
            // While no activity is started and no window is visible, start the exit check so the
            // application can be terminated.
            if (startedActivities.size() == 0 && WindowViewHelper.getCount() == 0) {
                getHandler().postDelayed(stopCheckRunnable, stopDelayMillis);
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            // Dropping destroyed activities keeps the set from holding references to finished
            // instances.
            stoppedActivities.remove(activity);
        }
    };

    /**
     * Unlike onActivityStopped, this posts without checking WindowViewHelper; the runnable checks
     * that count when it runs.
     */
    public static void scheduleStopCheck() {
        if (instance != null) {
            // Schedules the exit check if no activity is currently started.
            ForegroundTracker self = instance;
            if (self.startedActivities.size() == 0) {
                self.getHandler().postDelayed(self.stopCheckRunnable, stopDelayMillis);
            }
        }
    }

    public static int getStopDelayMillis() {
        return stopDelayMillis;
    }

    public static void setStopDelayMillis(int stopDelayMillis) {
        ForegroundTracker.stopDelayMillis = stopDelayMillis;
    }
}
