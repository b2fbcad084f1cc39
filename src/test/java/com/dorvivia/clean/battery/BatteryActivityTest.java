/*
 * Checks the battery screen's scan result list against a controlled set of installed packages.
 * Five packages are installed; one is whitelisted, one is a system app and one is stopped. The two
 * plain apps appear selected, the whitelisted one sits unselected in a collapsed keep section, and
 * the system and stopped apps do not appear. Clicking the rows updates the selected-count text and
 * the fields of the scan view, read through reflection. The keep section is then found by
 * scrolling, expanded by a click and scrolled again until its row appears.
 */
package com.dorvivia.clean.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.dorvivia.clean.battery.widgets.MagnifierScanView;
import com.dorvivia.clean.boost.whitelist.WhitelistDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Built with RobolectricTestRunner, so the installs and the activity run on the simulated
 * framework.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    /**
     * Unlike AppLockGuideTest.rowOf, this returns null when no attached row matches, so tests can
     * assert that a row is absent; rows without an app_name view, such as section headers, are
     * skipped.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsTheInstalledAppsThatDrainPowerAndSelectingUpdatesTheEstimate() throws Exception {
        // Each install gets its own uid; FLAG_SYSTEM and FLAG_STOPPED mark the two packages that
        // must not be listed.
        BatteryFixture.install("com.example.news", 10101, 0);
        BatteryFixture.install("com.example.mail", 10102, 0);
        BatteryFixture.install("com.example.kept", 10103, 0);
        BatteryFixture.install("com.example.sysapp", 10104, ApplicationInfo.FLAG_SYSTEM);
        BatteryFixture.install("com.example.stopped", 10105, ApplicationInfo.FLAG_STOPPED);
        // Whitelisting kept moves it to the keep section rather than leaving it out.
        new WhitelistDao(App.getInstance()).addUser("com.example.kept");

        BatteryActivity activity = BatteryFixture.startScanned();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scan results arrive after start, so the test idles until the news row is attached.
        Waits.idleUntil(() -> row(list, "news") != null);

        // two preselected apps, then the "keep" section holding the whitelisted one, unselected
        assertTrue(((CheckBox) row(list, "news").findViewById(R.id.app_check)).isChecked());
        assertTrue(((CheckBox) row(list, "mail").findViewById(R.id.app_check)).isChecked());
        // The first child is the recommended section's header, whose text includes the count of
        // two apps.
        assertEquals(activity.getString(R.string.recommend_clean_desc, 2),
                ((TextView) list.getChildAt(0).findViewById(R.id.section_desc)).getText().toString());
        assertNull("the keep section starts collapsed", row(list, "kept"));
        assertNull(row(list, "sysapp"));
        assertNull(row(list, "stopped"));
        TextView selected = activity.findViewById(R.id.optimize_buttom_lite);
        assertEquals(activity.getString(R.string.deep_clean_optimize_new_size, 2), selected.getText().toString());

        MagnifierScanView scan = activity.findViewById(R.id.wave_view);
        // Read through reflection: a positive time saved is expected while both apps are selected.
        assertTrue("minutes saved by the two apps", (Integer) ReflectionHelpers.getField(scan, "batterySaveTime") > 0);

        // Each row click deselects one app, so the count text goes from 2 to 1 to 0; at 0 the scan
        // view's text prompts the user to select an app.
        row(list, "news").performClick();
        assertEquals(activity.getString(R.string.deep_clean_optimize_new_size, 1), selected.getText().toString());
        row(list, "mail").performClick();
        assertEquals(activity.getString(R.string.deep_clean_optimize_new_size, 0), selected.getText().toString());
        assertEquals(activity.getString(R.string.battery_select_app), String.valueOf((Object) ReflectionHelpers.getField(scan, "batteryText")));

        // The keep header is at the end of the list and may not be attached, so the list is
        // scrolled to its last item first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A one-slot array lets the lambda store the header it finds; the loop keeps the last
        // match.
        final View[] keepHeader = {null};
        Waits.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.section_title);
                if (title != null && activity.getString(R.string.recommend_keep).contentEquals(title.getText())) {
                    keepHeader[0] = list.getChildAt(i);
                }
            }
            return keepHeader[0] != null;
        });
        assertNotNull(keepHeader[0]);
        keepHeader[0].performClick();
        Waits.idleUntil(() -> {
            // Expanding the section adds rows at the end, so each poll scrolls to the new last
            // item before looking for kept.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return row(list, "kept") != null;
        });
        // The whitelisted app is listed but not selected.
        assertTrue(!((CheckBox) row(list, "kept").findViewById(R.id.app_check)).isChecked());
    }
}
