/*
 * Opens SettingsActivity and clicks rows picked by their view type. Type 1 toggles the stored
 * smart-lock flag, type 3 opens notification settings and type 4 opens the notification centre.
 */
package com.dorvivia.clean.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.home.menu.settting.SettingsActivity;
import com.dorvivia.clean.home.menu.settting.notification.notification_ops_guide.NotificationCenterActivity;
import com.dorvivia.clean.home.menu.settting.notification.notification_reminder.NotificationSettingsActivity;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.widgets.adapter.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Returns the first shown row whose ListItem tag has this view type, or null when none is
     * shown.
     */
    private static View row(RecyclerView list, int viewType) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ListItem && ((ListItem) tag).viewType == viewType) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Pops the next started activity, fails if there is none, and returns its class name.
     */
    private static String nextStarted() {
        Intent next = Shadows.shadowOf(App.getInstance()).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @Test
    public void smartLockToggleIsStoredAndTheNotificationRowsOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        // Idles the main looper so the list is filled before rows are looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rcy_list);
        assertFalse(PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable", false));

        // Each click on the type-1 row flips the flag, starting with true.
        row(list, 1).performClick();
        assertTrue(PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable", false));
        row(list, 1).performClick();
        // The default here is true, so reading false proves a false value was written rather than
        // the key being absent.
        assertFalse(PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable", true));

        row(list, 3).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), nextStarted());
        // without notification access the centre row leads to the access guide first
        row(list, 4).performClick();
        assertEquals(NotificationCenterActivity.class.getName(), nextStarted());
    }
}
