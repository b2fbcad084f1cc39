package com.dorvivia.clean.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.home.menu.feedback.FeedbackActivity;
import com.dorvivia.clean.network.standin.ApisStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void emptyTextIsRefusedAndTextIsSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.feedback_content_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_content)).setText("The scan is slow");
        ((EditText) activity.findViewById(R.id.et_contacts)).setText("me@example.com");
        ApisStandInServer server = ApisStandInServer.start();
        try {
            activity.findViewById(R.id.btn_send).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            final String success = activity.getString(R.string.feedback_result_success);
            long end = System.currentTimeMillis() + 30000;
            while (!success.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(2);
            }
            assertEquals(success, ShadowToast.getTextOfLatestToast());
            assertEquals(1, server.feedback.size());
            JSONObject sent = JSON.parseObject(server.feedback.get(0));
            assertEquals("The scan is slow", sent.getString("content"));
            assertEquals("me@example.com", sent.getString("contactInfo"));
            assertEquals(App.getInstance().getPackageName(), sent.getJSONObject("clientInfo").getString("pkgName"));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
