/*
 * Builds the process-wide setup when the application starts. In order, it sets up preferences and
 * their migration, foreground tracking, and the Volley request queue, image cache and loader kept
 * in NetworkManager. It then sets up analytics, the notification channel, and the ad SDK with its
 * tracking listener, and starts the cleaning service last. Other code reaches the application
 * through the static getInstance and getContext, which return null until onCreate has run.
 */
package com.dorvivia.clean;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cleanapps.master.R;
import com.dorvivia.clean.ads.AdTrackingListener;
import com.dorvivia.clean.http.NetworkManager;
import com.dorvivia.clean.service.DroidCleanService;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ForegroundTracker;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.PreferenceMigrator;
import com.taltevel.ads.AdSdk;
import com.tools.remotebg.accessibility.services.MFDisposeServices;

public class App extends Application {
    /** The channel that the app's notifications are posted on. */
    public static final String NOTIFICATION_CHANNEL = "general";
    /**
     * Assigned before anything else in onCreate, because helpers built later, such as the database
     * helpers, call App.getInstance() in their constructors.
     */
    private static App instance;
    /** The running MFDisposeServices (set in its onCreate): the battery saver's force-stop pass. */
    public MFDisposeServices accessibilityService;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceHelper.init(this);
        // Runs right after PreferenceHelper.init and before any later step that may read
        // preferences.
        PreferenceMigrator.migrate(this);
        ForegroundTracker.init(this);
        NetworkManager.requestQueue = Volley.newRequestQueue(this);
        NetworkManager.imageCache = BitmapLoader.getInstance(this);
        // The loader takes both NetworkManager fields assigned just above, so it has to come after
        // them.
        NetworkManager.imageLoader = new ImageLoader(NetworkManager.requestQueue, NetworkManager.imageCache);
        AnalyticsManager.getInstance().init(this);
        // Notification channels exist only from Android 8.0 (API 26), so older devices skip
        // creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL, getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
        }
        AdSdk.init(this, DisplayUtils.getChannel(this));
        AdSdk.setTrackListener(new AdTrackingListener());
        // Started last, once preferences, networking, analytics and ads are set up.
        DroidCleanService.startCleaning(this);
    }
}
