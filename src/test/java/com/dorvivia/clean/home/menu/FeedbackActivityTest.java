/*
 * Drives FeedbackActivity's send button through three cases: empty text, a failed send while the
 * server is stopped, and a successful send. The successful send goes to the server from
 * ApisStandInServer, which records each body it receives. The second test destroys the screen
 * right after a success and checks that the later close does not crash.
 */
package com.dorvivia.clean.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.home.menu.feedback.FeedbackActivity;
import com.dorvivia.clean.network.standin.ApisStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void emptyTextIsRefusedAndEditedTextIsSentAfterRefusal() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Idles the main looper after setup so posted startup work has run before the first click.
        ShadowLooper.idleMainLooper();
        // With both fields empty, the send is refused with a toast.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.feedback_content_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_content)).setText("The scan");
        ((EditText) activity.findViewById(R.id.et_contacts)).setText("me@example.com");
        // The server is down for the first send; the edited text is then sent again.
        ApisStandInServer.start().stop();
        activity.findViewById(R.id.btn_send).performClick();
        // A ProgressDialog is shown while the request is in flight.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitToast(activity.getString(R.string.feedback_result_failed));
        ApisStandInServer server = ApisStandInServer.start();
        try {
            ((EditText) activity.findViewById(R.id.et_content)).setText("The scan is slow");
            activity.findViewById(R.id.btn_send).performClick();
            awaitToast(activity.getString(R.string.feedback_result_success));
            // Only one body arrived, because the earlier send failed before this server was
            // running.
            assertEquals(1, server.feedback.size());
            // The body is JSON with content, contactInfo and a clientInfo object that holds
            // pkgName.
            JSONObject sent = JSON.parseObject(server.feedback.get(0));
            assertEquals("The scan is slow", sent.getString("content"));
            assertEquals("me@example.com", sent.getString("contactInfo"));
            assertEquals(App.getInstance().getPackageName(), sent.getJSONObject("clientInfo").getString("pkgName"));
            // Advances the main looper clock by one second, past the delayed close after the
            // success toast, so the activity is finishing by then.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(activity.isFinishing());
        } finally {
            // Stopping the server in finally keeps it from outliving a failed assertion.
            server.stop();
        }
    }

    @Test
    public void leavingRightAfterASuccessfulSendDoesNotCrash() throws Exception {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("The scan is slow");
        ApisStandInServer server = ApisStandInServer.start();
        try {
            activity.findViewById(R.id.btn_send).performClick();
            awaitToast(activity.getString(R.string.feedback_result_success));
        } finally {
            server.stop();
        }
        // the user leaves before the screen closes itself 500 ms after the toast
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Waits until the latest toast has this text, then asserts it so a mismatch is reported with
     * both texts.
     */
    private static void awaitToast(String text) throws InterruptedException {
        Waits.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
