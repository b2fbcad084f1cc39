/*
 * Posts notifications from a folded chat app and an unfolded mail app, then opens
 * NotificationFoldDetailActivity. It checks that only the chat app's two notifications are listed
 * under one header, and that the clear button cancels them while the mail notification stays
 * active. The fixture plays the system side, and pump delivers service starts and main-looper
 * replies between steps.
 */
package com.dorvivia.clean.home.menu.settting.notification;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.home.menu.settting.notification.notification_fold_detail.NotificationFoldDetailActivity;
import com.dorvivia.clean.lockscreen.NotificationFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fold detail lists the notifications of the chosen apps, one header per app, and its
 * clear-all cancels them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFoldDetailTest {

    @Test
    public void detailListsTheFoldedNotificationsAndClearsThem() throws Exception {
        NotificationFixture system = new NotificationFixture();
        system.grantAccess();
        // Only CHAT goes into the fold list before anything is posted, so MAIL's notification must
        // stay out of the detail list.
        system.fold(NotificationFixture.CHAT);
        system.pump();
        system.post(NotificationFixture.CHAT, 1, "Ann", "Lunch?", 1000L);
        system.post(NotificationFixture.CHAT, 2, "Bob", "On my way", 2000L);
        system.post(NotificationFixture.MAIL, 3, "Invoice", "Your bill is ready", 3000L);

        NotificationFoldDetailActivity activity = Robolectric.buildActivity(NotificationFoldDetailActivity.class).setup().get();
        // Pumping after setup delivers any service start the activity made, and the replies posted
        // back to the main looper, before the list is inspected.
        system.pump();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcy_list);
        // A fresh layout pass makes the RecyclerView's children reflect what its adapter now
        // holds.
        NotificationFixture.layout(list.getRootView());
        assertEquals(View.VISIBLE, list.getVisibility());
        // one header (the chat app) and its two notifications; the mail app is not folded
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> labels = new ArrayList<>();
        // Notification rows are picked by their tv_time view, and the tv_label is read from the
        // same parent. The expected text joins title and body with a newline.
        for (View label : NotificationFixture.findAll(list, R.id.tv_time)) {
            TextView text = (TextView) ((View) label.getParent()).findViewById(R.id.tv_label);
            labels.add(text.getText().toString());
        }
        assertEquals(Arrays.asList("Ann\nLunch?", "Bob\nOn my way"), labels);

        activity.findViewById(R.id.notification_clean).performClick();
        // The cancel travels through a service start, so pump must run before the system's active
        // list is read.
        system.pump();
        // Only the mail notification, which was never folded, survives the clear-all.
        assertEquals(Arrays.asList("Invoice"), system.activeTitles());
    }
}
