/*
 * Native ad view that rotates through one page's cached ads. loadAd builds a placement with this
 * view as its load listener and requests ads if canShow passes. The first non-empty load is
 * reported to the caller and shown at once, while later loads schedule showNext after the page's
 * refresh interval. Shown items get this view as their listener, so impressions request more ads
 * and clicks rotate immediately. Items are reference counted in a static map shared by all
 * instances.
 */
package com.taltevel.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdView;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.internal.config.AdConfigManager;
import com.taltevel.ads.internal.model.PageConfig;
import com.taltevel.ads.internal.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按照广告刷新率,自动刷新的nativeView. 必须配合广告位id {@link #loadAd(int, AdLoadListener loadListener)}  去使用.
 * 注意: 需要在Acitiviy的生命周期中实现监听 {@link #onResume()} }  {@link #onPause()}}
 */
public class VirgoAutoView extends VNativeAdView implements NativeAdListener, AdLoadListener {

    public VirgoAutoView(Context context) {
        super(context);
    }

    public VirgoAutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VirgoAutoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VirgoAutoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stays true until the first non-empty onAdLoaded, and while it is true, errors are forwarded
     * to the caller.
     */
    private boolean mFirstLoaded = true;
    private boolean isPaused = false;
    /**
     * handler
     */
    private Handler mUiHandler;

    private NativeAdPlacement mNativeAdPlacement;
    /**
     * adPlaceBuilder
     */
    private NativeAdPlacement.NativePlacementBuilder mBuilder;

    private int mWidth;
    private int mHeight;

    /**
     * any success
     */
    private boolean loadSuccess = false;

    private int mPageId;
    private AdLoadListener mLoadListener;
    private AdItem mCurrentVNativeAd;

    public void setAdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * 加载广告
     *
     * @param pageId       广告位id
     * @param loadListener 加载的监听
     */
    public void loadAd(int pageId, AdLoadListener loadListener) {
        mPageId = pageId;
        mLoadListener = loadListener;
        // The handler and placement exist only after this call, so before it checkShow posts
        // nothing.
        mUiHandler = new Handler(Looper.getMainLooper());
        mBuilder = new NativeAdPlacement.NativePlacementBuilder(getContext().getApplicationContext(), pageId)
                .setLoadListener(this);
        // setAdSize must be called before loadAd for the size to reach the request.
        mBuilder.placement.width = mWidth;
        mBuilder.placement.height = mHeight;
        mNativeAdPlacement = mBuilder.placement;
        if (mNativeAdPlacement.canShow()) {
            //预先加一次.
            mNativeAdPlacement.requestAds();
        }
    }


    public void onResume() {
        // Only a view that was paused reacts here, and it shows the cached item at once instead of
        // waiting for the interval.
        if (isPaused) {
            isPaused = false;
            Logger.log("ad_sdk", "VirgoAutoView onResume");
            checkShow(false);
            if (mCurrentVNativeAd != null && mCurrentVNativeAd.adSource == 12) {
                ((AdView) (mCurrentVNativeAd.adObject)).resume();
            }
        }
    }

    public void onPause() {
        isPaused = true;
        Logger.log("ad_sdk", "VirgoAutoView onPause");
        if (mUiHandler != null) {
            // Cancels the pending rotation. While paused, checkShow and loadNextAd do nothing.
            mUiHandler.removeCallbacks(refreshShow);
            if (mCurrentVNativeAd != null && mCurrentVNativeAd.adSource == 12) {
                ((AdView) (mCurrentVNativeAd.adObject)).pause();
            }
        }
    }


    private void loadNextAd() {
        if (!isPaused) {
            // A request needs a positive refresh interval and a passing canShow. With an interval
            // of 0, neither impressions nor an empty cache start another load.
            if (needRefresh() && mNativeAdPlacement.canShow()) {
                Logger.log("ad_sdk", "virgo view loadNextAd");
                mNativeAdPlacement.requestAds();
            }
        }
    }


    /**
     * 判断刷新展示下一条广告. 如果时间未到, 使用当前缓存.
     *
     * @param refresh 是否需要结合刷新率来判断
     */
    private void checkShow(boolean refresh) {
        if (!isPaused) {
            Logger.log("ad_sdk", "virgo view checkRefresh :" + getAdRefreshInterval());
            // With refresh set and a positive interval, the next show is delayed. Removing the
            // callback first keeps at most one delayed rotation pending from this path. Otherwise
            // showNext is posted at once.
            if (refresh && needRefresh()) {
                if (mUiHandler != null) {
                    mUiHandler.removeCallbacks(refreshShow);
                    mUiHandler.postDelayed(refreshShow, getAdRefreshInterval());
                }
            } else {
                if (mUiHandler != null) {
                    mUiHandler.post(refreshShow);
                }
            }
        }
    }

    private Runnable refreshShow = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    /**
     * map 引用计数 , 避免循环清除.
     */
    private static Map<Integer, Integer> refMap = new HashMap<>();

    /**
     * 展示下一条广告
     */
    private void showNext() {
        List<AdItem> nativeAds = mNativeAdPlacement.fetchCachedAds();
        if (nativeAds != null && nativeAds.size() > 0) {

            // The old item is released before the new one is counted. If the cache returns the
            // same item, it is kept and its count is left as it is.
            if (nativeAds.get(0) != mCurrentVNativeAd) {
            destroyCurrentAd();

            mCurrentVNativeAd = nativeAds.get(0);
            int refCount;
            if (refMap.containsKey(mCurrentVNativeAd.hashCode())) {
                refCount = refMap.get(mCurrentVNativeAd.hashCode());
                refCount++;
                refMap.put(mCurrentVNativeAd.hashCode(), refCount);
            } else {
                refCount = 1;
                refMap.put(mCurrentVNativeAd.hashCode(), refCount);
            }
            }

            //替换当前显示的listener
            mCurrentVNativeAd.listener = this;

            // A repeated item also gets this view as its listener before it is set again.
            checkImpression();
            Logger.log("ad_sdk", "virgo view showNext");
            setNativeAd(mCurrentVNativeAd);
        } else {
            Logger.log("ad_sdk", "vNative ad is null or id destroyed . refresh load");
            // An empty cache asks for a new load and leaves the current ad in place.
            loadNextAd();
        }
    }

    /**
     * 是否需要刷新
     */
    private boolean needRefresh() {
        return getAdRefreshInterval() > 0;
    }

    private long getAdRefreshInterval() {
        PageConfig pageConfig = AdConfigManager.getInstance(getContext().getApplicationContext()).getPageConfig(mPageId);
        // refreshInterval is in seconds, so 30 gives 30000 ms. A missing page config falls back to
        // 45000 ms.
        return pageConfig != null ? pageConfig.refreshInterval * 1000 : 45 * 1000;
    }


    @Override
    public void onVNativeAdImpression(AdItem ad) {
        loadNextAd();
    }


    @Override
    public void onVNativeAdClick(AdItem ad) {
        // A click shows the next cached item now instead of after the interval.
        checkShow(false);
    }

    @Override
    public void onError(AdException e) {
        loadSuccess = false;
        if (mFirstLoaded) {
            //只有第一次加载失败才回调.
            postFailed(e);
        }
        // Even after a failure the next rotation is scheduled, so a cached ad can still appear.
        checkShow(true);
    }

    @Override
    public void onAdLoaded(List<AdItem> ads) {
        // An empty list is ignored, with no callback and no rotation.
        if (ads != null && ads.size() > 0) {
            loadSuccess = true;
            if (mFirstLoaded) {
                mFirstLoaded = false;
                postSuccess(ads);
                //一定显示.
                checkShow(false);
            } else {
                checkShow(true);
            }
        }
    }

    private void postFailed(final AdException e) {

        if (mLoadListener != null) {
            mLoadListener.onError(e);
        }

    }

    private void postSuccess(final List<AdItem> ads) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoaded(ads);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //退出页面之后. 清掉循环展示
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(refreshShow);
        }
        if (mNativeAdPlacement != null) {
            // Clearing these listeners drops any callbacks requestAds has already posted, because
            // the placement reads them when each runnable runs.
            mNativeAdPlacement.loadListener = null;
            mNativeAdPlacement.impressionListener = null;
        }

        destroyCurrentAd();
    }

    private void destroyCurrentAd() {
        //当前的广告移出自动展示.
        if (mCurrentVNativeAd != null) {
            mCurrentVNativeAd.listener = null;
            //store map. 当引用计数为0的时候.才去销毁广告.
            Integer count = refMap.get(mCurrentVNativeAd.hashCode());
            // Example: a count of 2 drops to 1 and the ad survives for the other view. A count of
            // 1 drops to 0, so the ad is destroyed and its entry removed.
            if (count != null) {
                count -= 1;
                if (count == 0) {
                    mCurrentVNativeAd.destroy();
                    refMap.remove(mCurrentVNativeAd.hashCode());
                } else {
                    refMap.put(mCurrentVNativeAd.hashCode(), count);
                }
            } else {
                //异常情况
                mCurrentVNativeAd.destroy();
            }
        }

    }
}
