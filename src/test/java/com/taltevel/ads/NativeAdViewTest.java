package com.taltevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement's ad is bound to the views VNativeAdView is given, and its impression and
 * click are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void boundOfferRecordsImpressionAndClick() throws Exception {
        List<AdItem> loaded = StandInServerRule.load(4);
        AdItem ad = loaded.get(0);
        final List<String> events = new ArrayList<>();
        // The listener is set on the item itself, so the events list records the order in which
        // the impression and click callbacks arrive.
        ad.listener = new NativeAdListener() {
            @Override
            public void onVNativeAdImpression(AdItem item) {
                events.add("impression");
            }

            @Override
            public void onVNativeAdClick(AdItem item) {
                events.add("click");
            }
        };

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated with a null parent, so the layout's views stay detached until adView becomes
        // the content view.
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ad_result_layout, null);
        TextView title = root.findViewById(R.id.ad_title);
        TextView cta = root.findViewById(R.id.ad_cta);
        TextView body = root.findViewById(R.id.ad_des);
        // Each with... call hands VNativeAdView one view of the inflated layout; the title, body
        // and cta references are kept so the bound texts can be read back below.
        VNativeAdView adView = new VNativeAdView(activity)
                .withContainerView(root)
                .withTitleView(title)
                .withBodyView(body)
                .withIconView((ImageView) root.findViewById(R.id.ad_icon))
                .withCtaView(cta)
                .withShimmerLayout((VShimmerLayout) root.findViewById(R.id.v_shimmer_layout));
        adView.setNativeAd(ad);
        // Setting the ad alone must not count an impression; the test expects it only after the
        // view is attached and the looper has run.
        assertFalse(ad.impressed);
        activity.setContentView(adView);
        // Runs the main-looper tasks so any work posted when the view attaches is done before the
        // asserts.
        ShadowLooper.idleMainLooper();

        assertEquals("Stand-in Offer", title.getText().toString());
        assertEquals("Get it", cta.getText().toString());
        assertEquals("An offer served by the stand-in ad server.", body.getText().toString());
        assertTrue(ad.impressed);

        cta.performClick();
        assertTrue(ad.clicked);
        assertEquals("[impression, click]", events.toString());
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(opened.getDataString().endsWith("/click/aff"));
    }

    @Test
    public void pageWithOnlyAdMobAndFacebookSourcesEndsInNoFill() throws Exception {
        final List<AdException> errors = new ArrayList<>();
        NativeAdPlacement placement = new NativeAdPlacement.NativePlacementBuilder(RuntimeEnvironment.getApplication(), 1)
                .setLoadListener(new AdLoadListener() {
                    @Override
                    public void onAdLoaded(List<AdItem> ads) {
                        // Any loaded ad fails the test.
                        throw new AssertionError("loaded " + ads);
                    }

                    @Override
                    public void onError(AdException e) {
                        errors.add(e);
                    }
                }).placement;
        placement.requestAds();
        StandInServerRule.await(() -> !errors.isEmpty());
        // Only the first error is checked, and its message must be exactly "no fill".
        assertEquals("no fill", errors.get(0).getMessage());
    }
}
