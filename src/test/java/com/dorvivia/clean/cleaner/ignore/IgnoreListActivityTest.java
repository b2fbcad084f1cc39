/*
 * Checks the ignore-list screen end to end. One ignored group holding one Log file is stored
 * through IgnoreDao, the activity is started, and its RecyclerView is polled until the group's row
 * appears. The row's remove control is then clicked, and the test waits until the group and its
 * file paths are gone from the database and from the list. Rows are found by measuring and laying
 * out the list by hand at a fixed size before reading its children.
 */
package com.dorvivia.clean.cleaner.ignore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListActivityTest {

    @Test
    public void listsTheIgnoredGroupsAndRemoveDropsOne() throws Exception {
        IgnoreRecord group = new IgnoreRecord();
        group.title = "/storage/log";
        group.displayName = "Old logs";
        // The id returned for the new group ties the file row to it, and every later check looks
        // the group up by it.
        long groupId = IgnoreDao.insertIgnoreGroup(group);
        IgnoreItem file = new IgnoreItem();
        file.path = "/storage/log/keep.log";
        file.junkType = JunkType.Log;
        file.groupId = groupId;
        IgnoreDao.insertIgnoreFiles(Collections.singletonList(file));

        // setup() runs create, start and resume, and visible() attaches the view, so the list can
        // hold child rows.
        IgnoreListActivity activity = Robolectric.buildActivity(IgnoreListActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.ignore_list);
        View row = null;
        long end = System.currentTimeMillis() + 10000;
        // The list is filled after the activity starts, so the loop alternates draining the main
        // looper with short sleeps until the row shows or 10 s pass; a null row then fails the
        // assertion below.
        while (row == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            row = findRow(list, "Old logs");
        }
        assertNotNull(row);
        assertEquals("/storage/log", ((TextView) row.findViewById(R.id.pathTv)).getText().toString());

        row.findViewById(R.id.removeTv).performClick();
        end = System.currentTimeMillis() + 10000;
        // Removal is polled on the database alone; the main looper is drained only afterwards, so
        // the adapter's update has landed before the list is searched again.
        while (hasGroup(groupId) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertFalse(hasGroup(groupId));
        assertTrue(IgnoreDao.getIgnoreFilePaths(groupId).isEmpty());
        assertNull(findRow(list, "Old logs"));
    }

    private static boolean hasGroup(long groupId) {
        for (IgnoreRecord record : IgnoreDao.getAllIgnoreGroups()) {
            if (record.id == groupId) {
                return true;
            }
        }
        return false;
    }

    private static View findRow(RecyclerView list, String title) {
        // Measuring and laying out at 1080x1920 px binds child views for the adapter's current
        // data, so getChildCount and getChildAt reflect what the list holds right now.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView titleView = child.findViewById(R.id.titleTv);
            // contentEquals compares the CharSequence text directly, and rows without a title view
            // are skipped instead of throwing.
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return child;
            }
        }
        return null;
    }
}
