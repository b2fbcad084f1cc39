/*
 * Opens NotificationSettingsActivity, lays out its list, and clicks rows found by their label
 * text. After each click it checks the boolean preference that row writes through
 * PreferenceHelper. The memory reminder starts enabled, and one click turns it off without
 * touching the temperature reminder. The toolbar row likewise writes false under its own key.
 */
package com.dorvivia.clean.home.menu.settting.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.home.menu.settting.notification.notification_reminder.NotificationSettingsActivity;
import com.dorvivia.clean.lockscreen.NotificationFixture;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reminder settings store each toggle under its own key. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Test
    public void togglesAreStored() {
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcy_list);
        // Layout gives the list real child rows, so rowWithLabel can find them by text.
        NotificationFixture.layout(list.getRootView());
        // The memory-reminder key must read true before any click, so the first click is expected
        // to switch it off.
        assertTrue(PreferenceHelper.getInstance().getBoolean("is_notification_memory_reminder_enable"));

        rowWithLabel(list, activity.getString(R.string.memory_reminder)).performClick();
        assertFalse(PreferenceHelper.getInstance().getBoolean("is_notification_memory_reminder_enable"));
        // The temperature key must still be true, which shows a click writes only its own row's
        // key.
        assertTrue(PreferenceHelper.getInstance().getBoolean("is_notification_temperature_reminder_enable"));

        rowWithLabel(list, activity.getString(R.string.notification_toolbar)).performClick();
        assertFalse(PreferenceHelper.getInstance().getBoolean("is_notification_toolbar_enable"));
    }

    /**
     * Returns the list child holding a tv_label whose text equals the string, or throws an error
     * naming the missing row.
     */
    private static View rowWithLabel(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            for (View label : NotificationFixture.findAll(list.getChildAt(i), R.id.tv_label)) {
                if (text.contentEquals(((TextView) label).getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text);
    }
}
