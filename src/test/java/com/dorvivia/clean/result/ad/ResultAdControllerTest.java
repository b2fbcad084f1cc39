/*
 * Drives ResultAdController with a real ScrollView set as the content of a plain Activity. The
 * test refreshes the SDK policy, requests an ad, attaches the view and waits for the card's title
 * view to appear. It then reads the title and button texts and walks up the view parents to the
 * enclosing VNativeAdView to check its ad is flagged as impressed. Finally it detaches the
 * controller.
 */
package com.dorvivia.clean.result.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.taltevel.ads.StandInServerRule;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.internal.policy.PolicyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * An offer of the stand-in server reaches a result page's ScrollView as a bound ad card
 * whose impression is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultAdControllerTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void offerBecomesAnAdCardOnTheResultPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the policy the SDK fetches at start-up (the stand-in server was not up then)
        PolicyManager.getInstance(activity.getApplication()).refresh();
        final ScrollView scrollView = new ScrollView(activity);
        activity.setContentView(scrollView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ShadowLooper.idleMainLooper();

        ResultAdController controller = new ResultAdController("byBoost");
        // The ad is requested before the ScrollView is attached. The card is added asynchronously,
        // so the test polls for its title view before reading anything.
        controller.showAd(5, 4);
        controller.attachScrollView(scrollView);
        StandInServerRule.await(() -> scrollView.findViewById(R.id.ad_card_app_title) != null);
        ShadowLooper.idleMainLooper();

        assertEquals("Stand-in Offer", ((TextView) scrollView.findViewById(R.id.ad_card_app_title)).getText().toString());
        assertEquals("Get it", ((TextView) scrollView.findViewById(R.id.ad_card_app_btn)).getText().toString());
        ViewParent card = scrollView.findViewById(R.id.ad_card_app_title).getParent();
        // Walks up from the title view to the VNativeAdView that wraps the card. If no such
        // ancestor existed, card would become null and the next getParent call would throw a
        // NullPointerException.
        while (!(card instanceof VNativeAdView)) {
            card = card.getParent();
        }
        assertTrue(((VNativeAdView) card).getNativeAd().impressed);
        controller.detach();
    }
}
