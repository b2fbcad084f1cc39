/*
 * Caches native ads per ad type and passes load results to listeners registered per placement id.
 * Each placement id from 1 to 14 maps to the ad type with the same number. For an unmapped id,
 * loadAds, getWaitTime and getAdLists throw a NullPointerException when the missing type is
 * unboxed. loadAds serves usable cached ads straight to listeners, or starts an AdLoader whose
 * callbacks return through onAdsLoaded or notifyLoadFailed. Ads stop being served once shown,
 * clicked or expired, and they are released when pruned.
 */
package com.dorvivia.clean.ads.cache;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorvivia.clean.App;
import com.dorvivia.clean.policy.PolicyManager;
import com.dorvivia.clean.policy.module.AdList;
import com.dorvivia.clean.policy.module.V200Policy;
import com.dorvivia.clean.track.AnalyticsManager;
import com.google.android.gms.ads.AdActivity;
import com.taltevel.ads.formats.AdItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdCacheManagerImpl implements AdCacheManager {
    /**
     * Registered with the application in the constructor; it finishes ad activities once they
     * stop.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Maps ad type to a LinkedList of CachedAd in load order; the list is a raw type, so each read
     * casts its element.
     */
    private HashMap<Integer, LinkedList> cachedAds;
    /**
     * Maps placement id to a LinkedList of AdCacheListener; a listener added twice is notified
     * twice.
     */
    private HashMap<Integer, LinkedList> listeners;

    /**
     * Maps placement id to ad type; the constructor fills ids 1 to 14, each mapped to itself.
     */
    private HashMap<Integer,Integer> placementTypes = new HashMap<>();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdCacheManager instance = null;
    /**
     * Building the singleton needs App.getInstance() to be available, because the lifecycle
     * callbacks are registered on it.
     */
    private AdCacheManagerImpl() {
        cachedAds = new HashMap<>();
        listeners = new HashMap<>();
        placementTypes.put(1,1);
        placementTypes.put(2,2);
        placementTypes.put(3,3);
        placementTypes.put(4,4);
        placementTypes.put(5,5);
        placementTypes.put(6,6);
        placementTypes.put(7,7);
        placementTypes.put(8,8);
        placementTypes.put(9,9);
        placementTypes.put(10, 10);
        placementTypes.put(11, 11);
        placementTypes.put(12, 12);
        placementTypes.put(13, 13);
        placementTypes.put(14,14);
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public final void onActivityStarted(Activity activity) {
            }

            @Override
            public final void onActivityResumed(Activity activity) {
            }

            @Override
            public final void onActivityPaused(Activity activity) {
            }

            @Override
            public final void onActivityStopped(Activity activity) {
                // Finishes a Google Mobile Ads AdActivity once it goes to the background, unless
                // it is already finishing.
                if (activity instanceof AdActivity && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
            }
        };
        App.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * The lock is taken only while no instance exists, and the second null check keeps two threads
     * that both saw null from building two managers.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManagerImpl.class) {
                if (instance == null) {
                    instance = new AdCacheManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Gathers usable ads, in cache order and up to count, from the list stored under the given
     * key; callers pass the ad type. A count above zero always yields a list, possibly empty. A
     * count of zero or less yields null when nothing is cached, and otherwise every usable ad,
     * because the size check never matches. Example: count 2 over ads A, B, C with B already shown
     * returns A and C.
     */
    private ArrayList<AdItem> collectAds(int count, int placementId) {
        ArrayList<AdItem> result = null;
        LinkedList cachedAdList = cachedAds.get(placementId);
        if (count > 0) {
            result = new ArrayList<>(count);
        } else if (cachedAdList != null && cachedAdList.size() > 0) {
            result = new ArrayList<>(cachedAdList.size());
        }
        if (result != null && cachedAdList != null && cachedAdList.size() > 0) {
            for (int i = 0; i < cachedAdList.size(); i++) {
                CachedAd cachedAd = (CachedAd) cachedAdList.get(i);
                if (cachedAd.isUsable()) {
                    result.add(cachedAd.ad);
                    if (result.size() == count) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final void addListener(int placementId, AdCacheListener listener) {
        // Removing and then putting back works as get-or-create; the new listener goes after any
        // existing ones.
        LinkedList adListeners = listeners.remove(placementId);
        if (adListeners == null) {
            adListeners = new LinkedList();
        }
        adListeners.add(listener);

        listeners.put(placementId, adListeners);
    }

    @Override
    public final void removeListener(int placementId, AdCacheListener listener) {
        LinkedList adListeners = listeners.get(placementId);
        if (adListeners != null) {
            // Removes the first occurrence only, so a listener added twice stays registered once.
            adListeners.remove(listener);
            if (adListeners.size() == 0) { // If all listeners has been removed
                Integer adType = placementTypes.get(placementId);
                LinkedList cachedAdList = cachedAds.get(adType);
                // Releases each shown, clicked or expired ad; the index steps back after a removal
                // so the element shifted into that slot is checked too.
                for (int i = 0; cachedAdList != null && i < cachedAdList.size(); ++i) {
                    CachedAd cachedAd = (CachedAd) cachedAdList.get(i);
                    if (!cachedAd.isUsable()) {
                        CachedAd ad = (CachedAd) cachedAdList.remove(i);
                        if (ad != null) {
                            ad.release();
                        }
                        i--;
                    }
                }
                // The entry is then dropped from the map, so the next load for this type starts
                // from an empty cache; the keys match because ids map to themselves.
                if (cachedAdList != null) {
                    cachedAds.remove(placementId);
                }
            }
        }
    }

    @Override
    public final void loadPlacement(int placementId) {
        // Count 0 sets no target: cached ads are served if any is usable, and otherwise a request
        // goes out with adCount left as the builder set it.
        loadAds(0, placementId);
    }

    @Override
    public final void loadAds(int count, int placementId) {
        int adType = placementTypes.get(placementId);
        ArrayList<AdItem> adArrayList = collectAds(count, adType);
        // The cache is enough when it holds at least count usable ads, and at least one. With
        // count 0, a list whose ads are all spent is not enough, so a request is made.
        if (adArrayList != null && !adArrayList.isEmpty() && adArrayList.size() >= count) {
            // Served synchronously from the cache. Ads are not marked as taken, so later calls
            // hand out the same ads until they are shown, clicked or expired.
            LinkedList listenerList = listeners.get(placementId);
            for (int i = 0; listenerList != null && i < listenerList.size(); ++i) {
                ((AdCacheListener) listenerList.get(i)).onAdsReady(adArrayList);
            }
        } else {
            // Each request gets a fresh loader, set as its own load listener, so the result comes
            // back through onAdsLoaded or notifyLoadFailed for this placement.
            AdLoader loader = new AdLoader(placementId, adType);

            // Only the shortfall is requested: count 3 with 1 usable cached ad asks for 2. With
            // count 0 the difference is never positive, so adCount is not set.
            int needADTypeCount = (adArrayList == null ? 0 : adArrayList.size());
            needADTypeCount = count - needADTypeCount;
            if (needADTypeCount > 0) {
                loader.adRequest.placement.adCount = needADTypeCount;
            }
            loader.adRequest.setLoadListener(loader);
            loader.adSource.requestAds();
        }
    }

    @Override
    public final int getWaitTime(int placementId) {
        // Builds a throwaway loader only to ask the source whether it can show; the result is 0
        // when it can and 100 otherwise.
        int adType = placementTypes.get(placementId);
        AdLoader loader = new AdLoader(placementId, adType);
        if (loader.adSource.canShow()) {
            return 0;
        } else {
            return 100;
        }
    }

    @Override
    public final void notifyLoadFailed(int placementId) {
        // Only listeners of this placement id hear about the failure, and the cache is left as it
        // is.
        LinkedList listenerList = listeners.get(placementId);
        for (int i = 0; listenerList != null && i < listenerList.size(); ++i) {
            ((AdCacheListener) listenerList.get(i)).onAdFailed();
        }
    }

    @Override
    public final void onAdsLoaded(int placementId, int adType, List<AdItem> adItems) {
        // New ads go after any still cached for the type; a null or empty result adds nothing, but
        // listeners are still notified.
        if (adItems != null && adItems.size() > 0) {
            LinkedList cachedAdList = cachedAds.remove(adType);
            if (cachedAdList == null) {
                cachedAdList = new LinkedList();
            }
            for (int i = 0; i < adItems.size(); ++i) {
                cachedAdList.add(new CachedAd(placementId, adType, adItems.get(i)));
            }
            cachedAds.put(adType, cachedAdList);
        }

        // Listeners get every usable ad of the type, not only the new ones; with nothing cached
        // they get null.
        ArrayList<AdItem> resultAdList = collectAds(0, adType);
        LinkedList listenerList = listeners.get(placementId);
        for (int i = 0; listenerList != null && i < listenerList.size(); ++i) {
            ((AdCacheListener) listenerList.get(i)).onAdsReady(resultAdList);
        }
    }

    @Override
    public final void notifyAdClicked(CachedAd cachedAd) {
        // The ad carries the placement id it was loaded for, so the click reaches that placement's
        // listeners.
        LinkedList listenerList = listeners.get(cachedAd.placementId);
        for (int i = 0; listenerList != null && i < listenerList.size(); ++i) {
            ((AdCacheListener) listenerList.get(i)).onAdClicked();
        }
    }

    @Override
    public final List<AdItem> getCachedAds() {
        ArrayList<AdItem> adArrayList = null;
        // Always reads the cache for placement 8's type.
        int adType = placementTypes.get(8);
        LinkedList cachedAdList = cachedAds.get(adType);

        if (cachedAdList != null && cachedAdList.size() > 0) {
            adArrayList = new ArrayList<>(cachedAdList.size());
            // Prunes while reading: spent ads are removed and released, and the index steps back
            // so the shifted element is not skipped. The result is null when the list is missing
            // or empty, and an empty list when every ad was spent.
            for (int i = 0; i < cachedAdList.size(); ++i) {
                if (((CachedAd) cachedAdList.get(i)).isUsable()) {
                    adArrayList.add(((CachedAd) cachedAdList.get(i)).ad);
                } else {
                    CachedAd ad = (CachedAd) cachedAdList.remove(i);
                    if (ad != null) {
                        ad.release();
                    }
                    i--;
                }
            }
        }
        return adArrayList;
    }

    @Override
    public final int getAdStyle() {
        // Takes the style from placement 8's V200 policy, or 0 when no policy exists for its type.
        int placementId = 8;
        int adType = placementTypes.get(placementId);
        V200Policy v200Policy = PolicyManager.getInstance(App.getInstance()).getPolicy().getPlacementV200Policy(adType);
        if (v200Policy != null) {
            return v200Policy.getAdStyle();
        } else {
            return 0;
        }
    }

    @Override
    public void ensurePlacement(int placementId) {
        int adType = placementTypes.get(placementId);
    }

    @Override
    public List<AdList> getAdLists(int placementId) {
        int adType = placementTypes.get(placementId);
        // Returned as is when no policy exists and the placement gets no fallback.
        List<AdList> adLists = Collections.emptyList();

        V200Policy v200Policy = PolicyManager.getInstance(App.getInstance()).getPolicy().getPlacementV200Policy(adType);
        if (v200Policy != null) {
            adLists = v200Policy.getAdLists();
        } else {
            AnalyticsManager.getInstance().trackEvent("event_failed_to_get_v200_policy");
        }

        // An empty list, from the policy or from a missing policy, falls back only for placements
        // 2, 4, 6 and 9. For these, an event with the page id is logged and four AdList entries
        // with styles 1, 2, 3 and 4 are returned in that order; other placements get the empty
        // list.
        if (adLists.size() == 0) {
            boolean trigger = false;

            switch (placementId) {
                case 2:
                case 4:
                case 6:
                case 9:
                    trigger = true;
                    break;
                default:
                    break;
            }

            if (trigger) {
                Map values = new HashMap<>();
                values.put("pageId", placementId);

                AnalyticsManager.getInstance().trackEvent("event_ad_list_empty", values);

                int interstitialWaterFall = 1;
                adLists = new ArrayList<>();
                AdList adList = new AdList();
                switch (placementId) {
                    case 2:
                    case 4:
                    case 6:
                    case 9:
                        adList.setAdStyle(interstitialWaterFall);
                        adLists.add(adList);
                        adList = new AdList();
                        interstitialWaterFall = 2;
                        adList.setAdStyle(interstitialWaterFall);
                        adLists.add(adList);
                        adList = new AdList();
                        interstitialWaterFall = 3;
                        adList.setAdStyle(interstitialWaterFall);
                        adLists.add(adList);
                        adList = new AdList();
                        interstitialWaterFall = 4;
                        adList.setAdStyle(interstitialWaterFall);
                        adLists.add(adList);
                        break;
                    default:
                        break;
                }
            }

        }

        return adLists;
    }
}
