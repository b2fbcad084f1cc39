/*
 * Starts the upgrade dialog activity with an update description and version code 40, then checks
 * three things: it shows an alert dialog, its negative button stores that version under
 * "version_notify_recorded", and the button finishes the activity.
 */
package com.dorvivia.clean.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    @Test
    public void laterRecordsTheVersionAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeDialogActivity.class)
                .putExtra("update_info_description", "Faster cleaning")
                .putExtra("update_info_version_code", 40);
        UpgradeDialogActivity activity = Robolectric.buildActivity(UpgradeDialogActivity.class, intent).setup().get();
        // The activity shows its dialog during setup(), so the latest dialog Robolectric recorded
        // is the one under test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the click queued on the main looper before the stored preference is read.
        ShadowLooper.idleMainLooper();
        // Passing means the stored value is the version code passed in the intent extra, 40.
        assertEquals(40, PreferenceHelper.getInstance().getInt("version_notify_recorded"));
        assertTrue(activity.isFinishing());
    }
}
