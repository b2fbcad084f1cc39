/*
 * Requests native ads for a result screen and renders them into a ScrollView that slides up from
 * below once both the ads and the view are present. showAd picks a placement by its wait time and
 * registers this object as that placement's cache listener. onAdsReady stores the ads and
 * attachScrollView stores the view, and whichever of the two arrives second calls buildAdView.
 * buildAdView chooses a single large ad layout or a stack of ad cards, which may include SmartLock
 * and notification-access prompt cards, then animates the view in and logs a show event.
 */
package com.dorvivia.clean.result.ad;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.ads.cache.AdCacheListener;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.policy.PolicyManager;
import com.dorvivia.clean.policy.module.AdList;
import com.dorvivia.clean.policy.module.AppPolicy;
import com.dorvivia.clean.policy.module.V200Policy;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ExceptionTypes;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;
import com.taltevel.ads.formats.AdFormat;
import com.taltevel.ads.formats.AdItem;

import java.util.List;

/**
 * Result页广告控制类：加载广告并展示在结果页的 ScrollView 中。
 */
public final class ResultAdController implements AdCacheListener {

    /**
     * Implemented by the host screen: onHidden fires when the cache reports an ad click, and
     * onAnimationStarted fires at the start of the slide-in, before the ScrollView is made
     * visible.
     */
    public interface ResultAdCallback {
        void onHidden();
        void onAnimationStarted(Animator animation);
    }

    /**
     * Application context captured in showAd; buildAdView and the card builders inflate with it,
     * so showAd has to run before any ads can be rendered.
     */
    Context context;
    ScrollView scrollView;

    /**
     * detach, getAdLists and markAdShown all read this value, so it must stay equal to the id
     * passed to addListener.
     */
    private int placement = 0;            // 当前监听的 placementId
    /**
     * Latest non-empty ad list from the cache; buildAdView reads index 0 unconditionally, which
     * holds because only non-empty lists are stored here.
     */
    private List<AdItem> ads;
    /**
     * Ten dp in pixels, set at the start of buildAdView before buildCombinationView reads it for
     * every card's side and top margins.
     */
    private int margin;
    public ResultAdCallback callback;
    /**
     * Preset by showAd, then overridden in buildAdView, and read again when the animation starts
     * to choose the ScrollView background.
     */
    int style = 2;//1 单个大图广告 2 组合卡片（广告+SmartLock+通知中心）
    /**
     * Label passed with every logged event so shows and clicks can be grouped by where the result
     * page was opened from.
     */
    String source;

    public ResultAdController(String source) {
        this.source = source;
    }

    /**
     * 主 placement 可用时按策略中的广告数请求广告；否则尝试备用 placement。
     */
    public final void showAd(int fallbackPlacementId, int placementId) {
        context = App.getInstance().getApplicationContext();
        int curPlacement = placementId;

        // A wait time of zero is treated as "can load now"; any other value sends the request to
        // the fallback placement instead.
        int waitTime = AdCacheManagerImpl.getInstance().getWaitTime(curPlacement);
        if (waitTime == 0) {
            placement = curPlacement;
            style = 2;
            // 监听本 placement 的广告回调
            AdCacheManagerImpl.getInstance().addListener(placement, ResultAdController.this);

            // The request size is the number of AdList entries the policy holds for this
            // placement, so a policy with three entries asks for three ads; with no policy or no
            // lists the count stays 0.
            int adCount = 0;
            AppPolicy appPolicy = PolicyManager.getInstance(App.getInstance()).getPolicy();
            if (appPolicy != null) {
                V200Policy v200Policy = appPolicy.getPlacementV200Policy(curPlacement);
                if (v200Policy != null && v200Policy.getAdLists() != null) {
                    adCount = v200Policy.getAdLists().size();
                }
            }
            AdCacheManagerImpl.getInstance().loadAds(adCount, curPlacement);
        } else {
            // 主 placement 不可用时改用备用 placement
            int fallbackWait = AdCacheManagerImpl.getInstance().getWaitTime(fallbackPlacementId);
            // When the fallback also reports a nonzero wait, nothing is requested and no listener
            // is added, so onAdsReady never fires for this controller.
            if (fallbackWait == 0) {
                // The fallback starts with the single large layout, though buildAdView can still
                // switch it back to the card stack.
                style = 1;
                placement = fallbackPlacementId;
                AdCacheManagerImpl.getInstance().addListener(placement, ResultAdController.this);
                AdCacheManagerImpl.getInstance().loadPlacement(placement);
            }
        }
    }

    // ====== 广告 ready 回调 ======
    @Override
    public final void onAdsReady(List<AdItem> ads) {
        // Null or empty deliveries are ignored and leave any earlier list in place. If no
        // ScrollView is attached yet, rendering is deferred until attachScrollView.
        if (ads != null && ads.size() > 0) {
            this.ads = ads;
            if (scrollView != null) {
                buildAdView();
            }
        }
    }

    @Override
    public final void onAdFailed() {
        // no-op
    }

    /**
     * An ad click is reported to the host as onHidden, letting it react as if the ad area were
     * dismissed.
     */
    @Override
    public final void onAdClicked() {
        if (callback != null) {
            callback.onHidden();
        }
    }

    // ====== UI 构建 ======
    private void buildAdView() {
        margin = DisplayUtils.dp2px(context, 10);

        // Style 1 is forced when the policy lists no entries or any entry has ad style 5; a
        // non-empty list without a style 5 entry keeps whatever showAd set, for example 1 for the
        // fallback placement.
        List<AdList> list = AdCacheManagerImpl.getInstance().getAdLists(placement);
        if (list == null || list.size() == 0) {
            style = 1;
        } else {
            for (AdList adList : list) {
                if (adList.getAdStyle() == 5) {
                    style = 1;
                }
            }
        }

        // This check runs last, so it wins. When the first ad's coverUri is null, the combination layout
        // is always used even if style 5 was configured.
        if (ads != null && ads.get(0).coverUri == null) {
            style = 2;
        }

        // Clearing first means a second onAdsReady replaces the previous ads rather than stacking
        // a second layout under them.
        if (scrollView.getChildCount() > 0) {
            scrollView.removeAllViews();
        }

        // Single-ad layout: only the first ad is shown, filling the full height of the ScrollView.
        if (style == 1) {
            AdItem adItem = ads.get(0);
            // ---- Add AdView ----
            int base = DisplayUtils.dp2px(context, 12);

            ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ad_result_layout, null);

            TextView ctaButton = (TextView) root.findViewById(R.id.ad_cta);
            TextView desView = (TextView) root.findViewById(R.id.ad_des);
            TextView subDesView = (TextView) root.findViewById(R.id.ad_sub_des);
            TextView titleView = (TextView) root.findViewById(R.id.ad_title);
            ImageView iconView = (ImageView) root.findViewById(R.id.ad_icon);
            ImageView showPicView = (ImageView) root.findViewById(R.id.ad_show_pic);
            ImageView backPicView = (ImageView) root.findViewById(R.id.ad_back_pic);
            FrameLayout adImgLayout = (FrameLayout) root.findViewById(R.id.ad_image_layout);
            FrameLayout backPicLayout = (FrameLayout) root.findViewById(R.id.ad_back_pic_layout);
            FrameLayout showPicLayout = (FrameLayout) root.findViewById(R.id.ad_show_pic_layout);
            ImageView adSignView = (ImageView) root.findViewById(R.id.ad_sign);

            VShimmerLayout shimmerLayout = (VShimmerLayout) root.findViewById(R.id.v_shimmer_layout);

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Worked example on a 1080-pixel-wide screen: the image area is 1080 * 7 / 12 = 630 px
            // tall, and if dp2px yields 240 for 80 dp and 36 for 12 dp, both picture frames get
            // (1080 - 240) / 2 + 36 = 456 px.
            int adPreloadFull_3_2_RootHeight = screenWidth * 7 / 12;
            int halfW_4_3 = (screenWidth - DisplayUtils.dp2px(context, 80)) / 2;
            int h_3_4_minusBase = halfW_4_3 + base;

            LinearLayout.LayoutParams imgLP = (LinearLayout.LayoutParams) adImgLayout.getLayoutParams();
            imgLP.height = adPreloadFull_3_2_RootHeight;
            adImgLayout.setLayoutParams(imgLP);

            FrameLayout.LayoutParams backLP = (FrameLayout.LayoutParams) backPicLayout.getLayoutParams();
            backLP.height = h_3_4_minusBase;
            backPicLayout.setLayoutParams(backLP);

            FrameLayout.LayoutParams showLP = (FrameLayout.LayoutParams) showPicLayout.getLayoutParams();
            showLP.height = h_3_4_minusBase;
            showPicLayout.setLayoutParams(showLP);

            // ====== 主内容图（有封面图则加载，否则占位）======
            if (adItem.coverUri != null) {
                ViewUtils.loadImage(showPicView, adItem.coverUri.toString());
            } else {
                showPicView.setImageResource(R.drawable.ad_imge_default_back);
            }

            // ====== 背景图（同一封面图，否则占位）======
            if (adItem.coverUri != null) {
                ViewUtils.loadImage(backPicView, adItem.coverUri.toString());
            } else {
                backPicView.setImageResource(R.drawable.ad_imge_default_back);
            }

            // 安装类隐藏 subDes
            if (adItem.adFormat == AdFormat.AppInstall) {
                subDesView.setVisibility(View.GONE);
            } else {
                subDesView.setVisibility(View.VISIBLE);
            }

            if (adSignView != null) adSignView.setVisibility(View.VISIBLE);

            // The builder wires each inflated view to its ad field before setNativeAd binds the
            // content; markAdShown then reports the display to the cache.
            VNativeAdView adView = new VNativeAdView(context);
            adView
                    .withContainerView(root)
                    .withTitleView(titleView)
                    .withSubTitleView(subDesView)
                    .withBodyView(desView)
                    .withIconView(iconView)
                    .withCtaView(ctaButton)
                    .withShimmerLayout(shimmerLayout);
            adView.setNativeAd(adItem);
            markAdShown();

            //add all
            FrameLayout frameLayout = new FrameLayout(context);
            try {
                // This height is the fixed pixel value pinned by attachScrollView, so the ad
                // matches the visible scroll area; any failure is rethrown as a
                // ValidationException naming the stage that failed.
                int scrollViewH = scrollView.getLayoutParams().height;
                frameLayout.addView(adView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        scrollViewH
                ));
            } catch (Exception e) {
                throw new ExceptionTypes.ValidationException(getClass().getName() + " frameLayout " + e.toString());
            }
            try {
                scrollView.addView(frameLayout, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
            } catch (Exception e) {
                throw new ExceptionTypes.ValidationException(getClass().getName() + " scrollView " + e.toString());
            }

        } else {
            // ---- Create Custom Combination view ----
            View combination = buildCombinationView();
            try {
                scrollView.addView(combination, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
            } catch (Exception e) {
                throw new ExceptionTypes.ValidationException(getClass().getName() + " scrollView" + e.toString());
            }
        }

        // ---- Animate ScrollView in ----
        final ValueAnimator slideAnimator = ValueAnimator.ofInt(scrollView.getHeight(), 0);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                try {
                    scrollView.setTranslationY(value);
                } catch (Exception e) {
                    // If the view can no longer be moved, the animation is cancelled instead of
                    // throwing on every frame.
                    if (slideAnimator != null && slideAnimator.isRunning()) {
                        slideAnimator.cancel();
                    }
                }
            }
        });
        slideAnimator.setDuration(600);
        slideAnimator.addListener(new AnimatorEndListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
                // Background and visibility are applied only when motion begins, so the view never
                // appears sitting in its offset position; the background follows the style chosen
                // above.
                if (callback != null) {
                    callback.onAnimationStarted(animation);
                }
                if (style == 1) {
                    scrollView.setBackgroundResource(R.drawable.common_background_shape);
                } else {
                    scrollView.setBackgroundColor(Color.parseColor("#F8F8F8"));
                }
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // empty
            }
        });
        slideAnimator.start();

        // Logged once per build, whichever layout was used.
        EventLogger.logSourceEvent("event_result_ad_show", source);
    }

    // ====== 组合排版：广告卡片 + SmartLock / 通知中心卡片 ======
    private View buildCombinationView() {
        View v = LayoutInflater.from(context).inflate(R.layout.ad_combination_layout, null);
        LinearLayout rootView = (LinearLayout) v.findViewById(R.id.ad_root);

        View smartLockLayout = null;
        LinearLayout.LayoutParams slParams = null;
        boolean sl = false;
        List<AdList> list = AdCacheManagerImpl.getInstance().getAdLists(placement);
        // The SmartLock card is offered only while this preference flag is still false.
        boolean is_smartlock_enable = PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable");

        if (!is_smartlock_enable) {
            sl = true;
            final View smartLock = LayoutInflater.from(context).inflate(R.layout.ad_smart_lock_layout, null);
            final TextView openSmartLock = (TextView) smartLock.findViewById(R.id.open_smart_lock);
            smartLockLayout = smartLock;
            slParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            slParams.leftMargin = margin;
            slParams.topMargin = margin;
            slParams.rightMargin = margin;
            openSmartLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Toast.makeText(context, context.getString(R.string.ad_tip_smart_lock_open_tips), Toast.LENGTH_SHORT).show();
                    // The flag is committed synchronously so later builds skip the card; clearing
                    // the listener makes the button act once, after which it is restyled as
                    // already enabled.
                    PreferenceHelper.getInstance().edit().putBoolean("is_smart_lock_enable", true).commit();
                    openSmartLock.setOnClickListener(null);
                    openSmartLock.setText(context.getResources().getString(R.string.smart_lock_guide_enable_success));
                    openSmartLock.setTextColor(Color.parseColor("#C5C5C5"));
                    openSmartLock.setBackgroundResource(R.drawable.gray_back);
                    EventLogger.logSmartLockStatus("event_value_result_ad", true);
                }
            });
            EventLogger.logSourceEvent("event_result_ad_smart_lock_show", source);
        }

        boolean nc = false;
        View ncLayout = null;
        LinearLayout.LayoutParams ncParams = null;
        // The notification card needs all three conditions: notification access is off, the card
        // has never been tapped, and the OS is at least API 18.
        if (!AppUtils.isNotificationAccessEnabled(context) && !PreferenceHelper.getInstance().getBoolean("is_notification_card_clicked") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            nc = true;
            final View openNc = LayoutInflater.from(context).inflate(R.layout.ad_notification_center_layout, null);
            View ncContainer = openNc.findViewById(R.id.open_notification_center);
            ncLayout = openNc;
            ncParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ncParams.leftMargin = margin;
            ncParams.topMargin = margin;
            ncParams.rightMargin = margin;

            ncContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppUtils.openNotificationAccessSettings(context);
                    // The tap is recorded whether or not access is granted in settings, so the
                    // card is not offered again on later builds.
                    PreferenceHelper.getInstance().putBoolean("is_notification_card_clicked", true);
                    EventLogger.logSourceEvent("event_result_ad_notification_center_click_enable", source);
                }
            });
            EventLogger.logSourceEvent("event_result_ad_notification_center_show", source);
        }

        // SmartLock 卡片已放在顶部时，通知中心卡片追加到末尾，否则插到顶部
        boolean isPlaced = sl;

        // Trace with three ads and both cards on an otherwise empty root: i=0 puts SmartLock at
        // the top, ads 0 and 1 follow, and i=2 appends the notification card, giving SmartLock,
        // ad0, ad1, notice, ad2. Without SmartLock, the notice card goes to index 0 instead.
        for (int i = 0; i < ads.size(); i++) {
            if (i == 0 && sl) {
                // 顶部插：SmartLock
                rootView.addView(smartLockLayout, 0, slParams);
                // Cleared once placed so the fallback insertion after the loop does not add the
                // same view twice.
                sl = false;
            }
            if (i == 2 && nc) {
                // 第3位上面插：NotificationCenter
                if (isPlaced) {
                    rootView.addView(ncLayout, ncParams);
                } else {
                    rootView.addView(ncLayout, 0, ncParams);
                }
                // Cleared so the fallback block after the loop skips this card.
                nc = false;
            }
            if (ads != null && i >= 0 && i < ads.size()) {
                AdItem adItem = ads.get(i);
                VNativeAdView container = null;

                if (adItem.adFormat == AdFormat.AppInstall) {
                    // ---- App Card ----
                    int resId = pickLayoutRes(list, i, true);
                    ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(resId, null);

                    ImageView coverView = (ImageView) root.findViewById(R.id.ad_card_app_iv);
                    TextView titleView = (TextView) root.findViewById(R.id.ad_card_app_title);
                    TextView subTitleView = (TextView) root.findViewById(R.id.ad_card_app_sub_title);
                    TextView ctaButton = (TextView) root.findViewById(R.id.ad_card_app_btn);
                    ImageView iconView = (ImageView) root.findViewById(R.id.ad_card_app_icon);
                    ImageView adSignView = (ImageView) root.findViewById(R.id.ad_sign);

                    VShimmerLayout shimmerLayout = (VShimmerLayout) root.findViewById(R.id.v_shimmer_layout);

                    // Right-banner layouts keep their own image size; the others get half of the
                    // width less 24 dp, for example (1080 - 72) / 2 = 504 px if 24 dp is 72 px.
                    if (coverView != null && resId != R.layout.ad_card_app_banner_right) {
                        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        int adPreloadFull_3_2_RootHeight = (screenWidth - DisplayUtils.dp2px(context, 24)) / 2;
                        lp.height = adPreloadFull_3_2_RootHeight;
                        coverView.setLayoutParams(lp);
                    }

                    if (adSignView != null) adSignView.setVisibility(View.VISIBLE);

                    container = new VNativeAdView(context);
                    container
                            .withContainerView(root)
                            .withTitleView(titleView)
                            .withBodyView(subTitleView)
                            .withIconView(iconView)
                            .withImageView(coverView)
                            .withCtaView(ctaButton)
                            .withShimmerLayout(shimmerLayout);
                    container.setNativeAd(adItem);
                    markAdShown();
                } else {
                    // ---- Article Card ----
                    int resId = pickLayoutRes(list, i, false);
                    ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(resId, null);

                    ImageView iv = (ImageView) root.findViewById(R.id.ad_card_link_iv);
                    TextView title = (TextView) root.findViewById(R.id.ad_card_link_title);
                    TextView subTitle = (TextView) root.findViewById(R.id.ad_card_link_sub_title);
                    TextView btn = (TextView) root.findViewById(R.id.ad_card_link_btn);
                    ImageView adSignView = (ImageView) root.findViewById(R.id.ad_sign);

                    VShimmerLayout shimmerLayout = (VShimmerLayout) root.findViewById(R.id.v_shimmer_layout);

                    if (iv != null && resId != R.layout.ad_card_link_banner_right) {
                        ViewGroup.LayoutParams lp = iv.getLayoutParams();
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        int adPreloadFull_3_2_RootHeight = (screenWidth - DisplayUtils.dp2px(context, 24)) / 2;
                        lp.height = adPreloadFull_3_2_RootHeight;
                        iv.setLayoutParams(lp);
                    }

                    if (adSignView != null) adSignView.setVisibility(View.VISIBLE);

                    container = new VNativeAdView(context);
                    container
                            .withContainerView(root)
                            .withTitleView(title)
                            .withBodyView(subTitle)
                            .withImageView(iv)
                            .withCtaView(btn)
                            .withShimmerLayout(shimmerLayout);
                    container.setNativeAd(adItem);
                    markAdShown();
                }

                LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                adParam.leftMargin = margin;
                adParam.topMargin = margin;
                adParam.rightMargin = margin;
                // Only the last card gets a bottom margin, so the gaps between cards come from the
                // top margins alone.
                if (i == ads.size() - 1) {
                    adParam.bottomMargin = margin;
                }
                rootView.addView(container, adParam);
            }
        }

        // 兜底补插
        if (sl && smartLockLayout != null) {
            try {
                rootView.addView(smartLockLayout, slParams);
            } catch (Exception e) {
                throw new ExceptionTypes.ValidationException(getClass().getName() + " rootView " + e.toString());
            }
        }
        if (nc && ncLayout != null) {
            if (isPlaced) {
                try {
                    rootView.addView(ncLayout, ncParams);
                } catch (Exception e) {
                    throw new Error(getClass().getName() + " rootView " + e.toString());
                }
            } else {
                try {
                    rootView.addView(ncLayout, 0, ncParams);
                } catch (Exception e) {
                    throw new Error(getClass().getName() + " rootView " + e.toString());
                }
            }
        }
        return v;
    }

    /**
     * Maps the policy style at the same index to a layout: 1 top, 2 middle, 3 right, 4 overlay,
     * each in an app or link variant. Any other style, an index beyond the list, or a null or
     * empty list gives the link top layout, even for app-install ads.
     */
    private static int pickLayoutRes(List<AdList> list, int index, boolean isApp) {
        if (list != null && list.size() > 0 && index >= 0 && index < list.size()) {
            int style = list.get(index).getAdStyle();
            switch (style) {
                case 1:
                    return isApp ? R.layout.ad_card_app_banner_top : R.layout.ad_card_link_banner_top;
                case 2:
                    return isApp ? R.layout.ad_card_app_banner_middle : R.layout.ad_card_link_banner_middle;
                case 3:
                    return isApp ? R.layout.ad_card_app_banner_right : R.layout.ad_card_link_banner_right;
                case 4:
                    return isApp ? R.layout.ad_card_app_banner_overlay : R.layout.ad_card_link_banner_overlay;
                default:
                    // 默认回落链接类顶部样式
                    return R.layout.ad_card_link_banner_top;
            }
        } else {
            return R.layout.ad_card_link_banner_top;
        }
    }

    /**
     * Pins the layout height to the current measured height and pushes the view down by that
     * amount so it starts out of sight. It should be called after layout, because before layout
     * getHeight returns 0 and the view would be pinned at zero height.
     */
    public final void attachScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
        ViewGroup.LayoutParams p = this.scrollView.getLayoutParams();
        p.height = this.scrollView.getHeight();
        this.scrollView.setLayoutParams(p);
        this.scrollView.setTranslationY(scrollView.getHeight());
        if (ads != null && ads.size() > 0) {
            buildAdView();
        }
    }

    /**
     * Unregisters from the placement chosen in showAd and drops the host callback, so later clicks
     * no longer reach it.
     */
    public final void detach() {
        AdCacheManagerImpl.getInstance().removeListener(placement, this);
        callback = null;
    }

    // 每展示一条广告后通知缓存管理器
    private void markAdShown() {
        // Called once for each ad bound to a view, always for the current placement.
        AdCacheManagerImpl.getInstance().ensurePlacement(placement);
    }
}
