package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.internal.gn;
import com.google.android.gms.internal.hj;
import com.google.android.gms.internal.hj$1;
import com.google.android.gms.internal.ry;

/**
 * Admob SDK初始化类
 */
public final class AdMobInitializer {

    /**
     * Volatile so the main-thread task and the calling threads see the same flag. It is set only
     * after setup finishes without throwing, so a failed attempt lets a later call post again.
     */
    private static volatile boolean initialized = false;

    public static String UNIT_KEY = "key_admob_unit";
    public static String WIDTH_KEY = "key_admob_width";
    public static String HEIGHT_KEY = "key_admob_height";

    /**
     * Several calls made before the first task runs can each post a task. The check inside the
     * task turns the later ones into no-ops. Front of queue puts setup ahead of load tasks the
     * loaders have already posted.
     */
    public static synchronized void initialize(final Context context,final String appId) {
        if (!initialized) {
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        try {
                            Context applicationContext = context.getApplicationContext();
                            hj settingManager = hj.a();
                            // The null check is done under the lock so only the first caller fills
                            // the field.
                            synchronized (hj.a) {
                                if (settingManager.b == null) {
                                    if (applicationContext == null) {
                                        throw new IllegalArgumentException("Context cannot be null.");
                                    }
                                    try {
                                        settingManager.b = gn.b().a(applicationContext);
                                        settingManager.b.b();
                                        // A null appId skips only this call; the rest of setup
                                        // still runs.
                                        if (appId != null) {
                                            settingManager.b.a(appId, com.google.android.gms.a.b.a(new hj$1(settingManager, applicationContext)));
                                        }
                                    } catch (RemoteException e) {
                                        ry.c("MobileAdsSettingManager initialization failed", e);
                                    }
                                }
                            }
                            initialized = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (NoClassDefFoundError e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }
}
