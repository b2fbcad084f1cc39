package com.dorvivia.clean.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.ads.cache.AdCacheManager;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.policy.PolicyRefreshTest;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.taltevel.ads.StandInServerRule;
import com.taltevel.ads.formats.AdFormat;
import com.taltevel.ads.formats.AdItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * Job: the one-tap boost's result page shows slot 8's cached offer in its card, as an app-install
 * and as a link ad; the call-to-action opens the offer and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutAdActivityTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        // the app's stored policy: page 8 shows its ads in the middle-banner style
        PolicyRefreshTest.resetPolicyManager();
        // The static cached policy was cleared just before this, so the policy is read again from
        // this stored JSON.
        PreferenceHelper.getInstance().putString("app_policy_json", "{\"v200Policy\":[{\"pageId\":8,\"adStyle\":2}]}");
    }

    @Test
    public void cachedAppInstallAndLinkAdsShowInTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 64L << 20 is 64 MiB in bytes.
        Intent boosted = new Intent(app, ShortcutAdActivity.class).putExtra(ShortcutAdActivity.totalMemoryExtra, 64L << 20);
        AdCacheManager cache = AdCacheManagerImpl.getInstance();
        // The second argument, 8, matches page 8 in the stored policy. Loading is asynchronous, so
        // the test polls until the cache holds an ad.
        cache.loadAds(1, 8);
        StandInServerRule.await(() -> usableAd(cache) != null);

        ShortcutAdActivity page = Robolectric.buildActivity(ShortcutAdActivity.class, boosted).setup().get();
        View card = page.findViewById(R.id.ad_content);
        assertEquals("Stand-in Offer", ((TextView) card.findViewById(R.id.ad_card_app_title)).getText().toString());
        assertEquals("An offer served by the stand-in ad server.",
                ((TextView) card.findViewById(R.id.ad_card_app_sub_title)).getText().toString());
        TextView cta = card.findViewById(R.id.ad_card_app_btn);
        assertEquals("Get it", cta.getText().toString());
        cta.performClick();
        assertTrue(page.isFinishing());
        // The click opens the offer's URL, whose path ends in /click/aff.
        assertTrue(Shadows.shadowOf(app).getNextStartedActivity().getDataString().endsWith("/click/aff"));

        // the clicked ad is spent; the next one is shown as a link ad
        cache.loadAds(1, 8);
        StandInServerRule.await(() -> usableAd(cache) != null);
        // Changing the cached item's format in place makes the next page show it with the link
        // layout.
        usableAd(cache).adFormat = AdFormat.Content;
        card = Robolectric.buildActivity(ShortcutAdActivity.class, boosted).setup().get().findViewById(R.id.ad_content);
        assertEquals("Stand-in Offer", ((TextView) card.findViewById(R.id.ad_card_link_title)).getText().toString());
        assertEquals("Get it", ((TextView) card.findViewById(R.id.ad_card_link_btn)).getText().toString());
    }

    /**
     * Returns the first cached ad, or null when the list is null or empty, so each await keeps
     * polling until something is cached.
     */
    private static AdItem usableAd(AdCacheManager cache) {
        List<AdItem> ads = cache.getCachedAds();
        return ads == null || ads.isEmpty() ? null : ads.get(0);
    }
}
