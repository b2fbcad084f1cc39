package com.dorvivia.clean.network;

import static org.junit.Assert.assertEquals;

import com.dorvivia.clean.Waits;
import com.dorvivia.clean.network.standin.ApisStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void signedDirectoryGivesTheUrlOfEachName() throws Exception {
        String url = Waits.offMain(() -> ApisClient.fetchApi(RuntimeEnvironment.getApplication(), "update"));
        assertEquals(server.baseUrl() + "/update", url);
        assertEquals("POST /getapis", server.requests.get(0));
    }

    @Test
    public void unknownNameGivesEmpty() throws Exception {
        assertEquals("", Waits.offMain(() -> ApisClient.fetchApi(RuntimeEnvironment.getApplication(), "nothing")));
    }

    @Test
    public void directoryWithAWrongSignatureGivesEmpty() throws Exception {
        // With a wrong signature even the known name "update" gives an empty result, so no entry
        // of the rejected directory is used.
        server.badSignature = true;
        assertEquals("", Waits.offMain(() -> ApisClient.fetchApi(RuntimeEnvironment.getApplication(), "update")));
    }
}
