/*
 * Opens RatingGuideActivity and follows both answers of its first dialog. The positive answer
 * leads to a five-star dialog whose button opens the Play Store page. The negative answer leads to
 * a feedback dialog that starts FeedbackActivity and finishes the guide.
 */
package com.dorvivia.clean.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.home.menu.feedback.FeedbackActivity;
import com.dorvivia.clean.home.menu.rating.RatingGuideActivity;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatingGuideActivityTest {

    @Test
    public void likingItLeadsToTheStorePage() {
        RatingGuideActivity activity = Robolectric.buildActivity(RatingGuideActivity.class).setup().get();
        // Opening the guide sets the "has_shown" preference.
        assertTrue(PreferenceHelper.getInstance().getBoolean("has_shown"));
        AlertDialog enjoy = (AlertDialog) ShadowDialog.getLatestDialog();
        enjoy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // only the button's message: the five-star dialog's finger animation loops for as long as it shows
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();

        // the five-star dialog: its button opens the app's store page
        Dialog fiveStar = ShadowDialog.getLatestDialog();
        // A different dialog must now be the latest, which shows the click opened the five-star
        // dialog.
        assertNotSame(enjoy, fiveStar);
        fiveStar.findViewById(R.id.rating_five_star).performClick();
        Intent store = Shadows.shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is the Play Store details URL with this app's package name as its id.
        assertEquals("https://play.google.com/store/apps/details?id=" + App.getInstance().getPackageName(),
                store.getDataString());
        // The five-star dialog closes once the store page is opened.
        assertFalse(fiveStar.isShowing());
    }

    @Test
    public void notLikingItLeadsToFeedback() {
        RatingGuideActivity activity = Robolectric.buildActivity(RatingGuideActivity.class).setup().get();
        AlertDialog enjoy = (AlertDialog) ShadowDialog.getLatestDialog();
        enjoy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs all pending main-looper tasks so the feedback dialog is showing before it is read.
        ShadowLooper.idleMainLooper();

        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        // Choosing feedback also finishes the guide.
        assertTrue(activity.isFinishing());
    }
}
