/*
 * Checks the two dialogs PackageCleanActivity shows for intents shaped like the receiver's. For an
 * uninstall, the positive button finishes the dialog screen and starts the result page with the
 * same extras. That page deletes the removed app's leftover file and leaves an unrelated file
 * alone. For an install, the dialog names the app and its size, and the negative button closes it
 * without starting anything.
 */
package com.dorvivia.clean.cleaner.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.cleanapps.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent PackageStatusReceiver sends. */
    private static Intent event(String action, int type, long size, String packageName) {
        // The extras use the same keys the receiver test reads; in these tests type 2 goes with
        // the uninstall action and 1 with the install action.
        Intent intent = new Intent(action);
        intent.putExtra("packager_action", type);
        intent.putExtra("packager_rubbish_size", size);
        intent.putExtra("packager_app_name", packageName);
        return intent;
    }

    @Test
    public void uninstallDialogOpensTheResultPageWhichCleansTheLeftovers() throws Exception {
        // Storage is emptied first, so the only files on it are the two written below.
        File root = CleanUiFixture.emptyStorage();
        // /Twitter is an app-data path of com.twitter.android in the junk database
        File left = CleanUiFixture.write(root, "Twitter/media.dat", 4000);
        File other = CleanUiFixture.write(root, "Music/song.dat", 1000);
        // The screen is started directly with the event intent, and the dialog it shows is read
        // back as the latest dialog.
        PackageCleanActivity dialogScreen = Robolectric.buildActivity(PackageCleanActivity.class,
                event("com.dorvivia.clean.App.UnInstall", 2, -1L, "com.twitter.android")).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.dialog_content);
        assertEquals(app.getString(R.string.package_clean_uninstall_content), content.getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();

        // The positive button must finish the dialog screen and pass all three extras unchanged to
        // the result page.
        assertTrue(dialogScreen.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageCleanResultPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("packager_action", 0));
        assertEquals(-1L, next.getLongExtra("packager_rubbish_size", 0));
        assertEquals("com.twitter.android", next.getStringExtra("packager_app_name"));

        // The result page is built from the forwarded intent, and runUntil drives the main looper,
        // creating CleanerService when it is started, until the leftover file is gone.
        PackageCleanResultPageActivity page = Robolectric.buildActivity(PackageCleanResultPageActivity.class, next).setup().get();
        assertTrue(CleanUiFixture.runUntil(() -> !left.exists()));
        assertTrue(other.exists());
        // The unrelated Music file must survive the clean, and the page must still be open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void installDialogNamesTheAppAndItsSizeAndLaterCloses() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.fresh";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Fresh";
        // The installed package supplies the label "Fresh", which the dialog text is expected to
        // contain.
        shadowOf(app.getPackageManager()).installPackage(info);
        PackageCleanActivity dialogScreen = Robolectric.buildActivity(PackageCleanActivity.class,
                event("com.dorvivia.clean.App.Install", 1, 5500000L, "com.example.fresh")).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.dialog_content);
        // 5,500,000 bytes are 5.25 MB, shown rounded up
        assertEquals(app.getString(R.string.package_clean_install_content, "Fresh") + " 6MB", content.getText().toString());

        // The negative button closes the dialog and finishes the screen, and no activity may be
        // started.
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(dialogScreen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
