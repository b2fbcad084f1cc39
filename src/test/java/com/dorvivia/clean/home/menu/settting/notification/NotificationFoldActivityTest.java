/*
 * Drives NotificationFoldActivity against two fake installed packages and checks the fold list
 * kept in WhitelistStore. The test installs the packages, waits until the activity's list becomes
 * visible, lays out the window so rows exist, then clicks rows found by their label text. The
 * first load is expected to fold every app. Each click on the Mail row flips only Mail, and two
 * clicks bring the store back to both packages.
 */
package com.dorvivia.clean.home.menu.settting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.home.menu.settting.db.WhitelistStore;
import com.dorvivia.clean.home.menu.settting.notification.noitifcation_fold_settings.NotificationFoldActivity;
import com.dorvivia.clean.lockscreen.NotificationFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * NotificationFoldActivity lists the installed apps; on the first load every app is folded,
 * and a tap on an app's row takes it out of the fold list.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFoldActivityTest {

    @Test
    public void tappingAnAppChangesWhetherItIsFolded() throws Exception {
        // Creating the fixture clears the NotificationMonitor and WhitelistDatabase singletons, so
        // no store left by an earlier test carries over. The instance itself is not kept.
        new NotificationFixture();
        install(NotificationFixture.CHAT, "Chat");
        install(NotificationFixture.MAIL, "Mail");
        NotificationFoldActivity activity = Robolectric.buildActivity(NotificationFoldActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcy_list);
        // The list turns visible asynchronously, so the loop sleeps and drains the main looper
        // every 10 ms until it is shown. It gives up after 30 seconds, and a timeout then shows up
        // as failed assertions below.
        long end = System.currentTimeMillis() + 30000;
        while (list.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Without a measure and layout pass the RecyclerView has no child rows for rowWithLabel to
        // find.
        NotificationFixture.layout(list.getRootView());
        // A new WhitelistStore on the application context reads the activity's writes without
        // needing a reference to the activity.
        WhitelistStore store = new WhitelistStore(App.getInstance());
        assertTrue(store.isWhitelisted(NotificationFixture.CHAT));
        assertTrue(store.isWhitelisted(NotificationFixture.MAIL));

        rowWithLabel(list, "Mail").performClick();
        assertFalse(store.isWhitelisted(NotificationFixture.MAIL));
        assertTrue(store.isWhitelisted(NotificationFixture.CHAT));
        rowWithLabel(list, "Mail").performClick();
        assertTrue(store.isWhitelisted(NotificationFixture.MAIL));
        // Exactly two entries confirm that the second click re-added Mail without leaving a
        // duplicate or any extra entry.
        assertEquals(2, store.getWhitelistedPackages().size());
    }

    /**
     * Registers a package with the shadow PackageManager. nonLocalizedLabel supplies the label
     * text that rowWithLabel later matches on.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    /**
     * Returns the direct child of the list that holds a tv_label view with exactly this text.
     * findAll searches nested views, since the label need not be the row's root view.
     */
    private static View rowWithLabel(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            for (View label : NotificationFixture.findAll(list.getChildAt(i), R.id.tv_label)) {
                if (text.contentEquals(((TextView) label).getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        // Failing here names the missing row, instead of a NullPointerException at the click.
        throw new AssertionError("no row " + text);
    }
}
