/*
 * Covers page 2 of LockScreenActivity, the notification list, in two tests. The first grants
 * access, folds CHAT, turns smart lock on, and posts one chat and two mail notifications. The chat
 * app must collapse into a single fold row holding one icon, while the mail rows are listed newest
 * first. Clicking a row's close view cancels that notification, and the count on the clock page
 * follows. The second test checks that a page index stored in preferences is the one the pager
 * opens on.
 */
package com.dorvivia.clean.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On the lock screen: with notification access, page 2 lists the notifications newest
 * first; those of the chosen apps are folded into one row, and x cancels a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPageNotificationsTest {

    @Test
    public void notificationsAppearFoldedAndAreCancelledByX() throws Exception {
        NotificationFixture system = new NotificationFixture();
        system.grantAccess();
        system.fold(NotificationFixture.CHAT);
        PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", true);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Pumping once after setup delivers the service starts the activity made before any
        // notification is posted.
        system.pump();
        system.post(NotificationFixture.CHAT, 1, "Ann", "Lunch?", 1000L);
        system.post(NotificationFixture.MAIL, 2, "Invoice", "Your bill is ready", 2000L);
        system.post(NotificationFixture.MAIL, 3, "Receipt", "Thanks for your order", 3000L);
        // post already pumps, but the RecyclerView only shows new adapter contents after a fresh
        // layout pass.
        NotificationFixture.layout(root);

        RecyclerView list = (RecyclerView) root.findViewById(R.id.notification_rv);
        assertEquals(View.VISIBLE, list.getVisibility());
        // the chat app is folded into one row with its icon; the mail rows stand alone, newest first
        List<View> folds = NotificationFixture.findAll(list, R.id.recycler_layout);
        // One recycler_layout match means the single chat notification became one fold row.
        assertEquals(1, folds.size());
        // The icon strip is the rcy_list that shares a parent with recycler_layout. One item means
        // one folded app.
        RecyclerView icons = (RecyclerView) ((View) folds.get(0).getParent()).findViewById(R.id.rcy_list);
        assertEquals(1, icons.getAdapter().getItemCount());
        // Receipt (posted at 3000) comes before Invoice (2000), which shows the list is newest
        // first. Ann does not appear as a title because her notification sits in the fold row.
        assertEquals(Arrays.asList("Receipt", "Invoice"), titles(list));

        View invoiceRow = rowWithTitle(list, "Invoice");
        invoiceRow.findViewById(R.id.notification_close).performClick();
        system.pump();
        // The system's active list keeps the chat notification and Receipt, since only Invoice was
        // cancelled.
        assertEquals(Arrays.asList("Ann", "Receipt"), system.activeTitles());
        // the clock page shows the new count
        TextView count = (TextView) root.findViewById(R.id.tv_message);
        // Three posted minus one cancelled gives the shown count of 2.
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void theStoredPageOpensWithNotificationAccess() {
        new NotificationFixture().grantAccess();
        // Page 2 is stored before the activity is built, so the pager must start there instead of
        // on its usual page 1.
        PreferenceHelper.getInstance().putInt("lockscreen_set_page", 2);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.guide_container)).getCurrentItem());
    }

    /**
     * Collects the text of every title view under the list, in child order.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View title : NotificationFixture.findAll(list, R.id.title)) {
            titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    /**
     * Looks only at each direct child's title view. Rows without one return null from findViewById
     * and are skipped.
     */
    private static View rowWithTitle(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null && text.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
