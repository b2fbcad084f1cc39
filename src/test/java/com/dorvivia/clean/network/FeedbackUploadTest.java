package com.dorvivia.clean.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.home.menu.feedback.FeedbackRequest;
import com.dorvivia.clean.network.standin.ApisStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadTest {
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
    public void feedbackTextArrivesAtTheServer() throws Exception {
        final FeedbackRequest request = new FeedbackRequest(RuntimeEnvironment.getApplication(),
                "The scan stops at 90%", "me@example.com");
        // send runs through Waits.offMain, off the main thread, and the boolean it returns must be
        // true.
        assertTrue(Waits.offMain(request::send));
        // The server keeps each feedback body as raw text, so the first body is parsed with
        // fastjson before its fields are read.
        JSONObject received = JSON.parseObject(server.feedback.get(0));
        assertEquals("The scan stops at 90%", received.getString("content"));
        assertEquals("me@example.com", received.getString("contactInfo"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                received.getJSONObject("clientInfo").getString("pkgName"));
    }
}
