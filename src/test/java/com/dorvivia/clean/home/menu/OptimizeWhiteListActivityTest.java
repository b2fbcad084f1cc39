/*
 * Installs two apps through the package manager shadow, opens the whitelist screen and toggles one
 * row. After each click it reads the stored whitelist through WhitelistDao.
 */
package com.dorvivia.clean.home.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.boost.whitelist.WhitelistDao;
import com.dorvivia.clean.home.menu.whitelist.OptimizeWhiteListActivity;
import com.dorvivia.clean.widgets.adapter.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OptimizeWhiteListActivityTest {

    /**
     * Registers a package whose uid is 10000 plus the name length and whose label is the last name
     * segment. "com.example.notes" gets uid 10017 and label "notes"; "com.example.game" gets uid
     * 10016 and label "game".
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = 10000 + packageName.length();
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        Shadows.shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    /**
     * Finds the shown row whose tag is a CheckableLinkItem linked to this package, or returns null
     * while the list has not shown it.
     */
    private static View row(RecyclerView list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ListItem.CheckableLinkItem && packageName.equals(((ListItem.CheckableLinkItem) tag).link)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsInstalledAppsAndAddsAndRemovesWhitelistEntries() throws Exception {
        install("com.example.notes");
        install("com.example.game");
        OptimizeWhiteListActivity activity = Robolectric.buildActivity(OptimizeWhiteListActivity.class).setup().visible().get();
        final RecyclerView list = activity.findViewById(R.id.rcy_list);
        // The list fills after setup, so the test waits for the notes row before reading any row.
        Waits.idleUntil(() -> row(list, "com.example.notes") != null);
        assertNotNull(row(list, "com.example.game"));
        WhitelistDao dao = new WhitelistDao(App.getInstance());
        assertFalse(dao.getUserWhitelist().contains("com.example.notes"));

        row(list, "com.example.notes").performClick();
        // One click adds only the clicked package; the other package stays out.
        assertTrue(dao.getUserWhitelist().contains("com.example.notes"));
        assertFalse(dao.getUserWhitelist().contains("com.example.game"));

        // A second click on the same row removes the package again.
        row(list, "com.example.notes").performClick();
        assertFalse(dao.getUserWhitelist().contains("com.example.notes"));
    }
}
