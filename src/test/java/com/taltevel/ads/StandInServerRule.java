package com.taltevel.ads;

import com.taltevel.ads.internal.config.ApiUrlPicker;
import com.taltevel.ads.standin.StandInAdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in ad server for a test and points the SDK's URLs at it.
 */
public final class StandInServerRule extends ExternalResource {
    public StandInAdServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInAdServer.start(new File("stubs/ad-server.json"));
        System.setProperty(ApiUrlPicker.SERVER_PROPERTY, server.baseUrl());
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
}
