/*
 * Checks whether an ad item's source is one of a fixed set of codes and, if it is, tries to show
 * it. showAd first filters through isCustomAdType. It then either shows the SDK object held in the
 * item or asks the extension controller registered for that source. The interstitial and rewarded
 * branches remove the item from the shared AdCache right after calling show().
 */
package com.taltevel.ads;

import com.taltevel.ads.ext.AdExtRegistry;
import com.taltevel.ads.ext.ExtNativeController;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.cache.AdCache;
import com.taltevel.ads.internal.helper.InterstitialHolder;

public final class AdDisplayUtils {
    /**
     * 自定义广告判断
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean isCustomAdType(AdItem mData){
        // Twelve source codes in two groups give true, and both groups lead to the same result.
        // Any other value gives false.
        boolean customAd = false;
        if (mData.adSource == 11
                || mData.adSource == 25
                || mData.adSource == 17
                || mData.adSource == 20
                || mData.adSource == 22
                || mData.adSource == 18
                || mData.adSource == 13) {
            customAd = true;
        }
        else if (mData.adSource == 15
                || mData.adSource == 24
                || mData.adSource == 21
                || mData.adSource == 14
                || mData.adSource == 19) {
            customAd = true;
        }
        return customAd;
    }

    /**
     * 展示广告
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public static boolean showAd(AdItem mData) {
        // Every custom branch overwrites this starting value, and non-custom items end with false.
        boolean interstitialAdCatch = true;
        if (isCustomAdType(mData)) {
            switch (mData.adSource) {
                case 11:
                    // The ad is shown only when the object is a loaded Google InterstitialAd.
                    // Otherwise the result is false and the item stays in the cache.
                    interstitialAdCatch = mData != null && mData.adSource == 11 && mData.adObject != null && mData.adObject instanceof com.google.android.gms.ads.InterstitialAd && ((com.google.android.gms.ads.InterstitialAd) mData.adObject).isLoaded();
                    if (interstitialAdCatch) {
                        ((com.google.android.gms.ads.InterstitialAd) mData.adObject).show();
                        AdCache.getInstance().remove(mData);
                    }
                    break;
                case 15:
                    // True only when the ad is loaded, and the item is removed from the cache once
                    // shown.
                    com.google.android.gms.ads.reward.RewardedVideoAd interstitialAd = (com.google.android.gms.ads.reward.RewardedVideoAd) mData.adObject;
                    interstitialAdCatch = interstitialAd.isLoaded();
                    if (interstitialAdCatch) {
                        interstitialAd.show();
                        //从缓存移除
                        AdCache.getInstance().remove(mData);
                    }
                    break;
                case 25:
                    // This branch checks only the holder's type before calling show(), and the
                    // item is not removed from the cache.
                    interstitialAdCatch = mData.adSource == 25 && mData.adObject != null && mData.adObject instanceof InterstitialHolder;
                    if (interstitialAdCatch) {
                        ((InterstitialHolder) mData.adObject).interstitialAd.show();
                    }
                    break;
                //其他自定义类型交给扩展控制器处理
                default:
                    // Other custom sources defer to the registered extension controller, and the
                    // result is its availability; this branch shows nothing. A source with no
                    // controller gives false.
                    ExtNativeController controller= AdExtRegistry.INSTANCE.getNativeController(mData.adSource);
                    interstitialAdCatch=controller!=null&&controller.isAvailable();
                    break;
            }

        } else {
            interstitialAdCatch = false;

        }

        return interstitialAdCatch;
    }
}
