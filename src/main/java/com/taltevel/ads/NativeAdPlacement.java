/*
 * Models one native ad slot, identified by pageId, with three entry points. canShow checks display
 * rules against the page config and the "interval" SharedPreferences. requestAds loads ads on a
 * background executor, and fetchCachedAds reads what AdCache already holds. Both load paths pass
 * their items through bindPageAndListeners, and results are posted through a main-looper Handler,
 * so AdLoadListener callbacks run on the UI thread.
 */
package com.taltevel.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.AdConfigHelper;
import com.taltevel.ads.internal.PageLockManager;
import com.taltevel.ads.internal.cache.AdCache;
import com.taltevel.ads.internal.cache.AdLoader;
import com.taltevel.ads.internal.config.AdConfigManager;
import com.taltevel.ads.internal.model.PageConfig;
import com.taltevel.ads.internal.prefs.PrefsHelper;
import com.taltevel.ads.internal.utils.DeviceUtils;
import com.taltevel.ads.internal.utils.ExecutorHolder;
import com.taltevel.ads.internal.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 原生广告位, 由pageId区分.
 */
public final class NativeAdPlacement {

    public static final class NativePlacementBuilder {

        public final NativeAdPlacement placement;

        /**
         * The Handler is bound to the context's main looper, so callbacks posted by requestAds run
         * on the UI thread whichever thread built the placement.
         */
        public NativePlacementBuilder(Context applicationContext, int pageId) {
            placement = new NativeAdPlacement();
            placement.context = applicationContext;
            placement.pageId = pageId;
            placement.handler = new Handler(applicationContext.getMainLooper());
        }

        /**
         * @param loadListener 该placement的请求的监听.
         */
        public final NativePlacementBuilder setLoadListener(AdLoadListener loadListener) {
            placement.loadListener = loadListener;
            return this;
        }
    }

    private NativeAdPlacement() {
    }

    /**
     * Number of ads AdLoader is asked for per request. width and height are passed along with it
     * and stay 0 unless set from within this package.
     */
    @SuppressWarnings("WeakerAccess")
    public int adCount = 1;

    Context context;
    int pageId;
    int width = 0;
    int height = 0;

    AdLoadListener loadListener;
    /**
     * When non-null, this replaces each item's listener in bindPageAndListeners. When null, items
     * keep the listener they had.
     */
    NativeAdListener impressionListener;

    Handler handler;

    /**
     * 条件校验
     */
    public final boolean canShow() {
        // Each later check runs only while canShow is still true, so notValidReason holds the
        // first rule that failed. Apart from the daily counter reset, this method only reads
        // stored values.
        boolean canShow = false;
        PageConfig config = AdConfigManager.getInstance(context).getPageConfig(pageId);
        if (!config.enabled) {
            Logger.log("ad_sdk", "canShow : false reason : isEnable is false");
            return false;
        }
        /**
         * 广告展示条件校验
         * 1.全局的广告展示时间限制,以及最大次数,状态更新
         * 2.分广告位的展示时间限制,以及展示次数
         */
        AdConfigHelper helper = AdConfigHelper.getInstance(context);
        String notValidReason = "";

        SharedPreferences shared = PrefsHelper.getInstance().getPreferences(helper.context, "interval");
        // Pages without a frequency cap skip both the cross-page interval and the daily limit.
        if (!helper.isFrequencyCapped(pageId)) {
            canShow = true;
        } else {
            //最后一次展示时间
            long lastAnyShowTime = shared.getLong("st", 0L);
            // This passes if this page was the last one shown ("lp"), or if the last show on any
            // page ("st") is older than the impression window. Example: with a 60000 ms window,
            // another page shown 20000 ms ago fails, but this same page passes at once.
            if (shared.getInt("lp", -1) == pageId || Math.abs(System.currentTimeMillis() - lastAnyShowTime) > helper.getImpressionWindow()) {
                canShow = true;
            }
            if (!canShow) {
                notValidReason = "\u8ddd\u79bb\u5176\u4ed6\u5e7f\u544a\u4f4d\u5c55\u793a\u65f6\u95f4\u8fc7\u77ed. \u8ddd\u79bb\u4e0a\u4e00\u6b21\u5c55\u793a\u65f6\u95f4 \uff1a " + (System.currentTimeMillis() - lastAnyShowTime) + ". AdsInterval : " + helper.getImpressionWindow();
            }

            //一天最大次数
            if (canShow && helper.getDefaultCap() > 0) {
                SharedPreferences.Editor editor = shared.edit();
                // A counter window older than 24 hours restarts at now with zero shows. apply()
                // updates the in-memory preferences immediately, so the read below already sees 0.
                if (System.currentTimeMillis() - shared.getLong("std", 0L) > TimeUnit.HOURS.toMillis(24)) {
                    //大于24小时
                    editor.putLong("std", System.currentTimeMillis());
                    editor.putInt("scd", 0);
                    editor.apply();
                }
                int showCountDaily = shared.getInt("scd", 0);

                canShow = showCountDaily < helper.getDefaultCap();
                if (!canShow) {
                    notValidReason = "\u8fbe\u5230\u4e00\u5929\u6700\u5927\u5c55\u793a\u6b21\u6570. showCountDaily : " + showCountDaily + ". AdsMaxShowDaily : " + helper.getDefaultCap();
                }
            }
        }

        //当前广告位的最后展示时间判断.
        if (canShow) {
            // The page's last show time is stored under the pageId itself. A missing value reads
            // as 0, so a never-shown page passes for any interval shorter than the current epoch
            // time.
            long lastShowTime = shared.getLong(String.valueOf(pageId), 0);
            // Because of Math.abs, a stored time in the future counts by its distance from now.
            if (Math.abs(System.currentTimeMillis() - lastShowTime) > helper.getPageLastTime(pageId)) {
                canShow = true;
            } else {
                canShow = false;
                notValidReason = "\u6ca1\u6709\u8fbe\u5230\u5f53\u524d\u5e7f\u544a\u4f4d\u7684\u5c55\u793a\u65f6\u95f4. \u8ddd\u79bb\u4e0a\u4e00\u6b21\u5c55\u793a\u65f6\u95f4 \uff1a " + (System.currentTimeMillis() - lastShowTime) + ". interval : " + helper.getPageLastTime(pageId);
            }
        }

        //新用户保护 时间
        if (canShow) {
            long giveTime = helper.getPageIntervalMillis(pageId);
            // The page stays blocked until the time since install exceeds its interval. Example:
            // an interval of 86400000 ms blocks the first day after install.
            long time = Math.abs(System.currentTimeMillis() - DeviceUtils.getInstallTime(helper.context));
            if (time > giveTime) {
                canShow = true;
            } else {
                canShow = false;
                notValidReason = "\u65b0\u7528\u6237\u4fdd\u62a4 . \u5f53\u524d\u65f6\u95f4\u8ddd\u79bb\u5b89\u88c5\u65f6\u95f4\u4e3a \uff1a " + (System.currentTimeMillis() - DeviceUtils.getInstallTime(helper.context)) + ". \u65b0\u7528\u6237\u4fdd\u62a4\u65f6\u95f4 \uff1a " + helper.getPageIntervalMillis(pageId);
            }
        }

        //需要展示次数 参数设置
        if (canShow && helper.getPageCap(pageId) > 0) {
            int countKey = shared.getInt(AdConfigHelper.getCountKey(pageId), 0);
            // Only counts that are multiples of the cap pass. Example: with a cap of 3, counts 0,
            // 3 and 6 pass, and 1, 2, 4 and 5 fail.
            canShow = countKey % helper.getPageCap(pageId) == 0;
            if (!canShow) {
                notValidReason = "\u6ca1\u6709\u8fbe\u5230\u5f53\u524d\u5e7f\u544a\u4f4d\u5c55\u793a\u6b21\u6570CountInterval. \u5f53\u524d\u6b21\u6570 \uff1a " + shared.getInt(AdConfigHelper.getCountKey(pageId), 0)
                        + " \u5c55\u793a\u6b21\u6570\u4e3a : " + helper.getPageCap(pageId);

            }
        }

        Logger.log("ad_sdk", "pageId : " + pageId
                + ". canShow : " + canShow);

        if (!canShow) {
            Logger.log("ad_sdk", "pageId : " + pageId
                    + ". canShow : " + canShow +
                    ". reason : " + notValidReason);
        }

        return canShow;
    }

    /**
     * 加载广告
     */
    public final Future<List<AdItem>> requestAds() {
        final Context appContext = context;
        // Runs on the shared executor. The Future yields the returned list, and exceptions other
        // than AdException surface from Future.get as ExecutionException.
        return ExecutorHolder.getExecutor().submit(() -> {

            List<AdItem> currentNativeAds = new ArrayList<>();
            List<AdItem> adItems;
            try {
                Logger.log("ad_sdk", "request ad pageId ============ :" + pageId);

                // When tryLock returns true and the cache is non-empty, the cached items are
                // delivered and returned without refreshing config or calling AdLoader. An empty
                // cache falls through to a normal load.
                if (PageLockManager.tryLock(pageId)) {
                    Logger.log("ad_sdk", pageId + "request frequently ");
                    adItems = fetchCachedAds();
                    if (adItems != null && adItems.size() > 0) {
                        Logger.log("ad_sdk", pageId + "request frequently .first request has ad return immediately");
                        final List<AdItem> cachedResult = adItems;
                        handler.post(() -> {
                            // The listener is read when the runnable runs, not when it is posted.
                            // A listener cleared in between, as VirgoAutoView does on detach,
                            // receives nothing.
                            if (loadListener != null) {
                                loadListener.onAdLoaded(cachedResult);
                            }
                        });
                        return adItems;
                    }
                }
                //看是否需要更新config的值
                AdConfigManager.getInstance(appContext).refresh();
                PageConfig pageConfig = AdConfigManager.getInstance(appContext).getPageConfig(pageId);
                adItems = new AdLoader(appContext,
                        AdConfigManager.getInstance(appContext).getPolicyId(), pageConfig).loadAds(adCount, width, height);
                // Loaded items are copied into currentNativeAds, and bindPageAndListeners then
                // rewrites that list in place before delivery.
                currentNativeAds.addAll(adItems);
                bindPageAndListeners(currentNativeAds);
                final List<AdItem> result = currentNativeAds;
                handler.post(() -> {
                    if (loadListener != null) {
                        loadListener.onAdLoaded(result);
                    }
                });
            } catch (final AdException e) {
                // The error is posted and whatever has been collected so far is returned. The
                // finally block still releases the page lock.
                handler.post(() -> {
                    if (loadListener != null) {
                        loadListener.onError(e);
                    }
                });
                return currentNativeAds;
            } finally {
                PageLockManager.unlock(pageId);
            }
            return currentNativeAds;
        });
    }

    /**
     * 获取当前所有广告.
     */
    public final List<AdItem> fetchCachedAds() {
        // Items are bound in place in the list AdCache returns, so each one carries this pageId
        // and, if set, this placement's impression listener.
        List<AdItem> ads = AdCache.getInstance().getAdsForPolicy(pageId);
        bindPageAndListeners(ads);
        return ads;
    }

    /**
     * 广告包含pageid 及 点击及关闭事件 回调广告监听
     */
    final void bindPageAndListeners(List<AdItem> currentAdItems) {
        if (currentAdItems != null && !currentAdItems.isEmpty()) {
            for (int i = 0; i < currentAdItems.size(); i++) {
                AdItem ad = currentAdItems.get(i);
                // Each item is rebuilt and put back at the same index. Its listener is
                // replaced only when the placement has one.
                AdItem.AdItemBuilder builder = new AdItem.AdItemBuilder(ad);
                if (impressionListener != null) {
                    builder.ad.listener = impressionListener;
                }
                builder.setPageId(pageId);
                currentAdItems.set(i, builder.ad);
                // Logs fields read from the item as it was before the rebuild.
                Logger.log("ad_sdk", "bindPageAndListeners :  " + i + " Priority : " + ad.adStyle + " adSource " + ad.adSource + " pageId:" + pageId + " " + ad);
            }
        }
    }

}
