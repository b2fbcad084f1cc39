package com.dorvivia.clean.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.home.menu.share.activity.ShareAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {

    /**
     * Builds a ResolveInfo for one activity, using the package name as its label.
     */
    private static ResolveInfo sender(String pkg, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = pkg;
        return info;
    }

    @Test
    public void listsTheImageSendersAndSendsTheShareToThePickedOne() throws Exception {
        // External storage must read as mounted, since the shared picture is checked as an
        // existing file at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        Shadows.shadowOf(App.getInstance().getPackageManager()).addResolveInfoForIntent(send,
                sender("com.example.mail", "com.example.mail.Compose"));

        ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class, new Intent()).setup().get();
        // The app list is inside the latest dialog, not in the activity's own layout.
        final RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.share_app_list);
        Waits.idleUntil(() -> list.getChildCount() != 0);
        // There is exactly one row, for the single registered sender.
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).performClick();
        Intent shared = Shadows.shadowOf(App.getInstance()).getNextStartedActivity();
        assertNotNull(shared);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.mail.Compose", shared.getComponent().getClassName());
        // The text extra is the share text followed directly by the website string, with nothing
        // between them.
        assertEquals(activity.getString(R.string.new_share_text) + activity.getString(R.string.share_website),
                shared.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri's path must name an existing regular file.
        assertTrue(new File(picture.getPath()).isFile());
        // Sending the share finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
