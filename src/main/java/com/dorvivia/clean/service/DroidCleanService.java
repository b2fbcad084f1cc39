/*
 * Long-running started service that fills in the NotificationService singleton's state on
 * creation, schedules a periodic restart of itself, and can keep WatchDogService bound.
 * onStartCommand handles two kinds of start. A start carrying the protectWorkerProcess extra only
 * binds or unbinds WatchDogService. A plain start may promote the service to the foreground and
 * registers an accessibility binder in BinderCache. The foreground state also follows the
 * is_notification_toolbar_enable preference through onPreferenceChanged. onDestroy unregisters the
 * battery receiver and the four listeners added in onCreate, and unbinds WatchDogService.
 */
package com.dorvivia.clean.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventBus;
import com.dorvivia.clean.cleaner.service.CleanerService;
import com.dorvivia.clean.notification.GeneralNotification;
import com.dorvivia.clean.notification.NotificationService;
import com.dorvivia.clean.notification.PersistentNotification;
import com.dorvivia.clean.notification.config.NotificationConfig;
import com.dorvivia.clean.policy.PolicyManager;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.tools.ipc.BinderCache;
import com.tools.remotebg.accessibility.remotebg.AccessibilityAutoBind;

/**
 * 核心服务
 * 启动WatchDogService
 */
public class DroidCleanService extends Service implements PreferenceHelper.PreferenceListener {

    /**
     * Whether WatchDogService should stay bound. It is set from the protectWorkerProcess extra and
     * cleared in onDestroy, which stops the disconnect callback from re-binding.
     */
    private boolean workerProtected = false;
    private ServiceConnection watchDogConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Re-binds only while protection is on; onDestroy clears the flag before it unbinds.
            if (workerProtected) {
                // Bind again to keep the binder service alive.
                bindService(new Intent(DroidCleanService.this, WatchDogService.class),
                        watchDogConnection, BIND_AUTO_CREATE);
            }
        }
    };
    /**
     * Ensures the job or alarm is set up once per service instance, on its first onStartCommand. A
     * new instance after the process restarts schedules again.
     */
    private boolean jobScheduled = false;

    @Override
    public void onCreate() {

        // The singleton's notification objects, battery receiver, config and handler are created
        // here. onDestroy reads these same fields to undo the registrations.
        NotificationService notificationService = NotificationService.getInstance();
        PreferenceHelper.getInstance().registerListener(notificationService);
        CleanEventBus.addListener(notificationService);
        // Set up the notification service state.
        notificationService.generalNotification = new GeneralNotification(notificationService.context);
        notificationService.generalNotification.listener = notificationService;
        notificationService.persistentNotification = new PersistentNotification(notificationService.context);
        notificationService.batteryStatsReceiver = notificationService.new BatteryStatsReceiver();
        // One receiver handles user-present, battery-changed and Wi-Fi state broadcasts. It is
        // registered on NotificationService's context, and onDestroy uses that same context to
        // unregister it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        notificationService.context.registerReceiver(notificationService.batteryStatsReceiver, filter);
        notificationService.config = new NotificationConfig();
        // new Handler() binds to the calling thread's looper, which for onCreate is the main
        // thread.
        notificationService.handler = new Handler();
        PolicyManager.getInstance(App.getInstance()).addListener(notificationService);
        PolicyManager.getInstance(App.getInstance()).refreshPolicyAsync();
        // Lets onPreferenceChanged toggle the foreground notification when the toolbar preference
        // changes.
        PreferenceHelper.getInstance().registerListener(this);
        // the long-lived host of the screen on/off receiver (app lock worker, smart lock screen)
        new com.dorvivia.clean.lockscreen.ScreenStateReceiver().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (jobScheduled == false) {
            // On API 21 and later, JobScheduler runs JobSchedulerService every 600000 ms, which is
            // 10 minutes. An IllegalArgumentException from building or scheduling the job is
            // swallowed, and jobScheduled is still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 21
                try {
                    ComponentName serviceName = new ComponentName(getApplication(), JobSchedulerService.class);
                    // Job id 0; scheduling again with the same id replaces the earlier job.
                    JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
                    builder.setPeriodic(600000L);
                    // Persisting the job keeps it scheduled across device reboots.
                    builder.setPersisted(true);

                    JobInfo info = builder.build();
                    JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    scheduler.schedule(info);
                } catch (IllegalArgumentException e) {

                }

            } else {
                // Before API 21, a repeating RTC alarm restarts this service every 600000 ms,
                // starting 600000 ms from now. Cancelling the matching PendingIntent first keeps a
                // second alarm from piling up. RTC alarms do not wake a sleeping device.
                Intent intentService = new Intent(this, DroidCleanService.class);
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 600000L, 600000L, pendingIntent);
            }
            jobScheduled = true;
        }
        // A start with this extra, as sent by setWorkerProtection, only changes the
        // WatchDogService binding and skips the foreground and binder steps. A null intent, as in
        // a system restart, takes the plain branch.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("protectWorkerProcess")) {
            workerProtected = intent.getExtras().getBoolean("protectWorkerProcess");
            if (workerProtected) {
                bindService(new Intent(this, WatchDogService.class), watchDogConnection,
                        BIND_AUTO_CREATE);
            } else {
                // unbindService throws IllegalArgumentException when the connection is not bound,
                // for example when protection is turned off twice, so that exception is ignored.
                try {
                    unbindService(watchDogConnection);
                } catch (IllegalArgumentException e) {
                    // Ignore.
                }
            }
        } else {
            // Normal startCommand, set foreground if needed.
            if (PreferenceHelper.getInstance().getBoolean("is_notification_toolbar_enable")) {
                // Notification id 257 is also used in onPreferenceChanged, so both paths show and
                // update the same notification.
                startForeground(257,
                        NotificationService.getInstance().persistentNotification.createNotification());
            }

            // Runs on every plain start command, not only the first.
            BinderCache.getInstance().register("accessibility_service",
                    new AccessibilityAutoBind().asBinder());
        }

        // Service's default return is START_STICKY, so the system may restart the service later
        // with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        NotificationService notificationService = NotificationService.getInstance();
        // The context and listener are checked for null before use. Clearing the listener stops
        // GeneralNotification from calling back into NotificationService.
        if (notificationService.context != null) {
            notificationService.context.unregisterReceiver(notificationService.batteryStatsReceiver);
        }
        if (notificationService.generalNotification != null) {
            notificationService.generalNotification.listener = null;
        }
        PreferenceHelper.getInstance().unregisterListener(notificationService);
        PreferenceHelper.getInstance().unregisterListener(this);
        // Cleared before unbinding, so the connection's disconnect callback no longer binds
        // WatchDogService again.
        workerProtected = false;
        try {
            unbindService(watchDogConnection);
        } catch (IllegalArgumentException e) {
            // Ignore.
        }
        CleanEventBus.removeListener(notificationService);
        PolicyManager.getInstance(App.getInstance()).removeListener(notificationService);
    }


    @Override
    public final void onPreferenceChanged(PreferenceHelper.PreferenceChange<?> pref) {
        // Reacts only to the toolbar preference. When it is true, the service is promoted with
        // notification 257; when false, it leaves the foreground and its notification is removed.
        if (pref.isKeyChanged("is_notification_toolbar_enable")) {
            if (PreferenceHelper.getInstance().getBoolean("is_notification_toolbar_enable")) {
                startForeground(257,
                        NotificationService.getInstance().persistentNotification.createNotification());
            } else {
                stopForeground(true);
            }
        }
    }

    /**
     * Start droid clean service and cleaning service.
     */
    public static void startCleaning(Context ctx) {
        // Any exception from startService, such as a background-start restriction, is swallowed.
        // If the first start throws, the second is skipped.
        try {
            ctx.startService(new Intent(ctx, DroidCleanService.class));
            ctx.startService(new Intent(ctx, CleanerService.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike startCleaning, this lets exceptions from startService reach the caller. The extra
     * sends onStartCommand into its bind/unbind branch.
     */
    public static void setWorkerProtection(Context ctx, boolean protect) {
        Intent intent = new Intent(ctx, DroidCleanService.class);
        intent.putExtra("protectWorkerProcess", protect);
        ctx.startService(intent);
    }
}
