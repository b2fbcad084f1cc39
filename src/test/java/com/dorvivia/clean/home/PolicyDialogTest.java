/*
 * Checks the policy dialog that a fresh HomeActivity shows while "has_shown_policy" in the
 * "splash" preferences is unset. Agreeing stores the flag and keeps the activity open; cancelling
 * finishes the activity and stores nothing.
 */
package com.dorvivia.clean.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PolicyDialogTest {
    private SharedPreferences splashPrefs;

    @Before
    public void setUp() {
        // Resets the static splash flag so each test begins like a new process, with the policy
        // flag left unset.
        HomeScreens.newProcess();
        splashPrefs = App.getInstance().getSharedPreferences("splash", Context.MODE_PRIVATE);
    }

    @Test
    public void agreeStoresTheFlagAndKeepsTheAppOpenSoTheDialogIsNotShownAgain() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splashPrefs.getBoolean("has_shown_policy", false));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // With the dialog record cleared, a second start with the stored flag must show no dialog
        // at all.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitClosesTheAppWithoutStoringTheFlag() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel is taken as leaving the app: the activity finishes and the flag stays false, so
        // the dialog shows again on the next start.
        assertTrue(activity.isFinishing());
        assertFalse(splashPrefs.getBoolean("has_shown_policy", false));
    }
}
