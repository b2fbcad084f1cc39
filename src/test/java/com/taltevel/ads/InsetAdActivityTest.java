package com.taltevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.InsetAdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * InsetAdActivity shows the cached native ad of the PAGEID page full screen; a native ad
 * is no interstitial for AdDisplayUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class InsetAdActivityTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void showsTheCachedAdOfThePage() throws Exception {
        List<AdItem> loaded = StandInServerRule.load(5);
        assertFalse(AdDisplayUtils.showAd(loaded.get(0)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsetAdActivity.class).putExtra("PAGEID", 5);
        InsetAdActivity activity = Robolectric.buildActivity(InsetAdActivity.class, intent).setup().get();
        // Runs the tasks queued on the main looper, which the view and impression checks below
        // depend on.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals("Stand-in Offer", ((TextView) activity.findViewById(R.id.middle_ad_name)).getText().toString());
        assertEquals("Get it", ((TextView) activity.findViewById(R.id.middle_ad_action)).getText().toString());
        // The flag is read on loaded.get(0), so the test expects the activity to use the very
        // AdItem the load returned.
        assertTrue(loaded.get(0).impressed);
    }
}
