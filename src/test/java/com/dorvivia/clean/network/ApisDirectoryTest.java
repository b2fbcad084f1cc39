package com.dorvivia.clean.network;

import static org.junit.Assert.assertEquals;

import com.dorvivia.clean.network.standin.ApisStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ApisDirectoryTest {
    private ApisStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = ApisStandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the call off the main thread (it waits for Volley's main-thread delivery) while the main looper runs. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        long end = System.currentTimeMillis() + 30000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return task.get();
    }

    @Test
    public void signedDirectoryGivesTheUrlOfEachName() throws Exception {
        String url = offMain(() -> ApisClient.fetchApi(RuntimeEnvironment.getApplication(), "update"));
        assertEquals(server.baseUrl() + "/update", url);
        assertEquals("POST /getapis", server.requests.get(0));
    }

    @Test
    public void unknownNameGivesEmpty() throws Exception {
        assertEquals("", offMain(() -> ApisClient.fetchApi(RuntimeEnvironment.getApplication(), "nothing")));
    }

    @Test
    public void directoryWithAWrongSignatureGivesEmpty() throws Exception {
        server.badSignature = true;
        assertEquals("", offMain(() -> ApisClient.fetchApi(RuntimeEnvironment.getApplication(), "update")));
    }
}
