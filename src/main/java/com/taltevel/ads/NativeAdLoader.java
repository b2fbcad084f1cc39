/*
 * Reads a page's cached native ads in one call, without making a request. Each call builds a fresh
 * NativeAdPlacement for the pageId and attaches that page's shared ListenerGroup as its impression
 * listener. fetchCachedAds then binds the group to every returned item, and the group fans
 * impression and click callbacks out to its listeners. Groups are held in a static SparseArray
 * keyed by pageId.
 */
package com.taltevel.ads;

import android.content.Context;
import android.util.SparseArray;

import com.taltevel.ads.formats.AdItem;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可以理解为 {@link NativeAdPlacement}的静态工具类.
 */
public final class NativeAdLoader {

    /**
     * @return 返回第一条, 如果没有则返回null.
     */
    @SuppressWarnings("unused")
    public static AdItem loadFirstAd(Context context, int pageId) {
        NativeAdPlacement.NativePlacementBuilder builder = new NativeAdPlacement.NativePlacementBuilder(context, pageId);
        ListenerGroup listenerGroup = getOrCreateListener(pageId);
        builder.placement.impressionListener = listenerGroup;
        NativeAdPlacement placement = builder.placement;
        // Only the cache is read, and a null or empty result gives null instead of starting a
        // load.
        List<AdItem> cachedAds = placement.fetchCachedAds();
        if (cachedAds != null && cachedAds.size() > 0) {
            return cachedAds.get(0);
        } else {
            return null;
        }
    }

    /********************************************************************/
    private static SparseArray<Object> objectCache = new SparseArray<>();
    //缓存对应位置的listener数组
    private static SparseArray<ListenerGroup> listenerCache = new SparseArray<>();
    private static SparseArray<WeakReference<Context>> contextCache = new SparseArray<>();


    /**
     * Synchronized on the class, so concurrent callers for the same pageId share one group and
     * never create two.
     */
    private static synchronized ListenerGroup getOrCreateListener(int pageId) {
        ListenerGroup listener = listenerCache.get(pageId);
        if (listener == null) {
            listener = new ListenerGroup();
            listenerCache.put(pageId, listener);
        }
        return listener;
    }


    private final static class ListenerGroup implements NativeAdListener {
        Set<NativeAdListener> listeners = new HashSet<>();


        @Override
        public void onVNativeAdImpression(AdItem ad) {
            // Forwarding holds the group's own lock. Listeners are called in HashSet order, which
            // is unspecified.
            synchronized (this) {
                for (NativeAdListener listener :
                        listeners) {
                    listener.onVNativeAdImpression(ad);
                }
            }
        }

        @Override
        public void onVNativeAdClick(AdItem ad) {
            synchronized (this) {
                for (NativeAdListener listener :
                        listeners) {
                    listener.onVNativeAdClick(ad);
                }
            }

        }
    }
}
