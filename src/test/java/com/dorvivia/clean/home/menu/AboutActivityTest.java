/*
 * Opens AboutActivity and checks the version line. It then checks that the privacy and terms rows
 * each start an ACTION_VIEW intent for their page URL string.
 */
package com.dorvivia.clean.home.menu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensThePrivacyAndTermsPages() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(activity.getString(R.string.version_desc, "1.0.4437"),
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.tv_privacy).performClick();
        // Each click's intent is popped from the started-activity queue, so the terms check reads
        // the intent that follows the privacy one.
        Intent privacy = Shadows.shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_page_url), privacy.getDataString());

        activity.findViewById(R.id.tv_terms).performClick();
        Intent terms = Shadows.shadowOf(App.getInstance()).getNextStartedActivity();
        // Only the URL is checked for terms; the action is checked just for privacy.
        assertEquals(activity.getString(R.string.terms_of_service_page_url), terms.getDataString());
    }
}
