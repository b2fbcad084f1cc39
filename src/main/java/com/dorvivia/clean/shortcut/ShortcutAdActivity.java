/*
 * Result screen shown after a rocket boost. It slides its content up from below the screen and
 * titles it with the memory freed, as a size and as a percentage of total memory. It then fills an
 * ad container with a native ad. The ad comes from the cache at once when the wait time for id 8
 * is zero. Otherwise it arrives later through onAdsReady, because the activity registers as
 * listener 8 in onCreate and removes itself in onDestroy. Closing, or clicking the ad, finishes
 * the activity without a transition.
 */
package com.dorvivia.clean.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.ads.cache.AdCacheListener;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ExceptionTypes;
import com.dorvivia.clean.utils.ForegroundTracker;
import com.dorvivia.clean.utils.MemoryUtils;
import com.dorvivia.clean.widgets.ImageViewEx;
import com.taltevel.ads.formats.AdFormat;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;

import java.math.BigDecimal;
import java.util.List;

public class ShortcutAdActivity extends BaseActivity implements AdCacheListener {


    /**
     * Intent extra key for the freed memory as a long. BoostRocketOverlay puts the summed memory
     * of killed tasks here, and 0 or an absent extra means no size is shown.
     */
    public static String totalMemoryExtra = "save_total_memory";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shortcut_ad);

        ForegroundTracker.setStopDelayMillis(3 * 60 * 1000);

        String saveTitle = getString(R.string.already_boost);
        String saveMemory = null;

        Intent intent = getIntent();

        LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The panel starts one screen height below its place and slides up over 800 ms. animate()
        // starts by itself on the next frame, so no start call is needed.
        rootView.setTranslationY(dm.heightPixels);
        rootView.setVisibility(View.VISIBLE);
        rootView.animate().translationY(0).setDuration(800);


        ((ImageView) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent("event_click_ad_close");
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.title);
        TextView tvDesc = (TextView) findViewById(R.id.desc);
        TextView tvTitle2 = (TextView) findViewById(R.id.title2);

        try {
            // Any exception in this block is swallowed. A failure before formatting keeps the
            // single-title layout. A failure in the division, such as an ArithmeticException when
            // total memory is 0, keeps the default title but still shows the freed size.
            long totalMemory = intent.getLongExtra(totalMemoryExtra, 0);
            if (totalMemory != 0) {
                saveMemory = DisplayUtils.formatSize(totalMemory);

                long avail = MemoryUtils.getTotalMemory(App.getInstance());
                BigDecimal bigavail = new BigDecimal(avail);
                BigDecimal bigTotalSize = new BigDecimal(totalMemory);
                // Freed memory over total memory, rounded half-up to three decimals. For example,
                // 500 freed of 4000 gives 0.125, which is shown as 12.5 after multiplying by 100.
                BigDecimal bigScale = bigTotalSize.divide(bigavail, 3, BigDecimal.ROUND_HALF_UP);

                double saveScale = bigScale.doubleValue() * 100;

                saveTitle = getString(R.string.boosted, saveScale);
            }
        } catch (Exception e) {
        }

        // A non-zero freed size uses the two-line title and description; otherwise only the single
        // title2 line is visible.
        if (null != saveMemory) {
            tvTitle.setText(saveTitle);
            tvDesc.setText(getString(R.string.boosted_release, saveMemory));
        } else {
            tvTitle2.setText(saveTitle);
            tvTitle2.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
        }


        // Registers before the cache check, so an ad that becomes ready later still reaches
        // onAdsReady.
        AdCacheManagerImpl.getInstance().addListener(8, this);
        // A wait time of 0 counts as ready, and only the first cached ad is shown.
        if (AdCacheManagerImpl.getInstance().getWaitTime(8) == 0) {
            List<AdItem> items = AdCacheManagerImpl.getInstance().getCachedAds();
            if (items != null && items.size() > 0) {
                AdItem itemAd = items.get(0);
                showNativeAd(itemAd);
            }
        }

    }

    private void showNativeAd(AdItem itemAd) {
        ViewGroup adLayout;
        VNativeAdView adView;


        // The style picks the card layout through layoutForAd. Style 3 also keeps the image at its
        // layout size.
        int style = AdCacheManagerImpl.getInstance().getAdStyle();


        // App-install ads use the ad_card_app views, including an icon; other formats use the link
        // card, whose image may be absent.
        if (AdFormat.AppInstall == itemAd.adFormat) {

            int layoutId = layoutForAd(style, true);
            adLayout = (ViewGroup) getLayoutInflater().inflate(layoutId, null);
            TextView buttonView = (TextView) adLayout.findViewById(R.id.ad_card_app_btn);
            final ImageViewEx imageView = (ImageViewEx) adLayout.findViewById(R.id.ad_card_app_iv);
            TextView titleView = (TextView) adLayout.findViewById(R.id.ad_card_app_title);
            TextView bodyView = (TextView) adLayout.findViewById(R.id.ad_card_app_sub_title);
            ImageViewEx iconView = (ImageViewEx) adLayout.findViewById(R.id.ad_card_app_icon);
            VShimmerLayout shimmerLayout = (VShimmerLayout) adLayout.findViewById(R.id.v_shimmer_layout);


            if (style != 3) {
                ViewGroup.LayoutParams lp1 = imageView.getLayoutParams();
                // Width is screen width minus density × 24, with half that as height. For example,
                // 1080 px at density 3 gives 1080 - 72 = 1008 by 504. The cast applies to density
                // alone, so density 2.75 becomes 2, giving 48.
                lp1.width = getResources().getDisplayMetrics().widthPixels - (int) getResources().getDisplayMetrics().density * 24;
                lp1.height = lp1.width / 2;
                imageView.setLayoutParams(lp1);
            }

            // Built on the application context; each with-call assigns a child view its role
            // before setNativeAd fills them.
            adView = new VNativeAdView(getApplicationContext());
            adView
                    .withContainerView(adLayout)
                    .withTitleView(titleView)
                    .withBodyView(bodyView)
                    .withIconView(iconView)
                    .withImageView(imageView)
                    .withCtaView(buttonView)
                    .withShimmerLayout(shimmerLayout);
            adView.setNativeAd(itemAd);

        } else {
            int layoutId = layoutForAd(style, false);
            adLayout = (ViewGroup) getLayoutInflater().inflate(layoutId, null);
            TextView buttonView = (TextView) adLayout.findViewById(R.id.ad_card_link_btn);
            final ImageViewEx imageView = (ImageViewEx) adLayout.findViewById(R.id.ad_card_link_iv);
            TextView titleView = (TextView) adLayout.findViewById(R.id.ad_card_link_title);
            TextView bodyView = (TextView) adLayout.findViewById(R.id.ad_card_link_sub_title);
            VShimmerLayout shimmerLayout = (VShimmerLayout) adLayout.findViewById(R.id.v_shimmer_layout);
            // The image is optional for link ads, so sizing and withImageView are skipped when the
            // layout has none.
            if (imageView != null) {
                if (style != 3) {
                    ViewGroup.LayoutParams lp1 = imageView.getLayoutParams();
                    lp1.width = getResources().getDisplayMetrics().widthPixels - (int) getResources().getDisplayMetrics().density * 24;
                    lp1.height = lp1.width / 2;
                    imageView.setLayoutParams(lp1);
                }
            }
            adView = new VNativeAdView(getApplicationContext());
            adView.withContainerView(adLayout)
                    .withTitleView(titleView)
                    .withBodyView(bodyView)
                    .withCtaView(buttonView)
                    .withShimmerLayout(shimmerLayout);
            if (imageView != null) {
                adView.withImageView(imageView);
            }
            adView.setNativeAd(itemAd);
        }

        // A failure while detaching or adding the ad view is rethrown as ValidationException,
        // carrying the class name and the cause text.
        try {
            ViewGroup root = ((ViewGroup) adLayout.getParent());
            if (root != null) {
                root.removeAllViews();
            }

            FrameLayout layout = (FrameLayout) findViewById(R.id.ad_content);
            layout.addView(adView);
        } catch (Exception e) {
            throw new ExceptionTypes.ValidationException(this.getClass().getName() + " ad_content " + e.toString());
        }

    }


    /**
     * Maps style 1, 2, 3 and 4 to the top, middle, right and overlay cards of the requested kind.
     * Any other style gives ad_card_app_banner_middle whatever appInstall is; for example, style 0
     * with appInstall false returns that layout.
     */
    private static int layoutForAd(int style, boolean appInstall) {
        int layoutId;
        switch (style) {
            case 2:
                if (appInstall) {
                    layoutId = R.layout.ad_card_app_banner_middle;
                } else {
                    layoutId = R.layout.ad_card_link_banner_middle;
                }
                break;
            case 1:
                if (appInstall) {
                    layoutId = R.layout.ad_card_app_banner_top;
                } else {
                    layoutId = R.layout.ad_card_link_banner_top;
                }
                break;
            case 3:
                if (appInstall) {
                    layoutId = R.layout.ad_card_app_banner_right;
                } else {
                    layoutId = R.layout.ad_card_link_banner_right;
                }
                break;
            case 4:
                if (appInstall) {
                    layoutId = R.layout.ad_card_app_banner_overlay;
                } else {
                    layoutId = R.layout.ad_card_link_banner_overlay;
                }
                break;
            default:
                layoutId = R.layout.ad_card_app_banner_middle;
                break;
        }
        return layoutId;
    }


    @Override
    public void finish() {
        System.gc();
        super.finish();
        // Called right after super.finish() so that no exit animation plays.
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate for id 8.
        AdCacheManagerImpl.getInstance().removeListener(8, this);
    }

    @Override
    public void onAdsReady(List<AdItem> items) {
        // Ignores empty lists and callbacks that arrive once finishing has begun. As on the cached
        // path, only the first item is shown.
        if (items != null && items.size() > 0) {
            if (!isFinishing()) {
                final AdItem itemAd = items.get(0);
                showNativeAd(itemAd);
            }
        }
    }

    @Override
    public void onAdClicked() {
        // Clicking the ad ends this screen; onDestroy then removes the listener.
        finish();
    }

    @Override
    public void onAdFailed() {

    }
}
