package com.taltevel.ads;

import android.content.SharedPreferences;

import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.cache.AdCache;
import com.taltevel.ads.internal.config.ApiUrlPicker;
import com.taltevel.ads.internal.utils.SpUtils;
import com.taltevel.ads.standin.StandInAdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in ad server for a test and points the SDK's URLs at it.
 */
public final class StandInServerRule extends ExternalResource {
    public StandInAdServer server;

    @Override
    protected void before() throws Throwable {
        // Each test is a new app, but the SDK's ad cache is static: an ad that an earlier test
        // cached would come back through a load ("request frequently"), as the page locks keep
        // times from Robolectric's clock, which starts again in each test.
        ReflectionHelpers.setStaticField(AdCache.class, "instance", null);
        server = StandInAdServer.start(new File("stubs/ad-server.json"));
        System.setProperty(ApiUrlPicker.SERVER_PROPERTY, server.baseUrl());
        // The app's start-up policy check resets the stored policy; a load must not race it.
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(SpUtils.SP_NAME, 0);
        await(() -> prefs.getInt("versionCode", 0) > 0);
    }

    @Override
    protected void after() {
        System.clearProperty(ApiUrlPicker.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 s.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Loads the page's ads through a placement, as a screen does, and waits for them.
     */
    public static List<AdItem> load(int pageId) throws Exception {
        final List<AdItem> loaded = new ArrayList<>();
        new NativeAdPlacement.NativePlacementBuilder(RuntimeEnvironment.getApplication(), pageId)
                .setLoadListener(new AdLoadListener() {
                    @Override
                    public void onAdLoaded(List<AdItem> ads) {
                        loaded.addAll(ads);
                    }

                    @Override
                    public void onError(AdException e) {
                        throw e;
                    }
                }).placement.requestAds();
        await(() -> !loaded.isEmpty());
        return loaded;
    }
}
