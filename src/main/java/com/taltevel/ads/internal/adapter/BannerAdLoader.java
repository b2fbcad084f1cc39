/*
 * Loads banner ads into an AdView sized from the request bundle and hands the view back wrapped in
 * an AdItem. The bundle supplies the ad unit and an optional width and height. View setup and the
 * request run on the main thread through a handler. Load results come back through the
 * LoadCallback, and openings go to the AdEventListener.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.utils.DeviceUtils;

/**
 * 横幅广告加载器
 */
public final class BannerAdLoader implements AdAdapter<AdItem> {

    private Handler handler;


    public static String LOG_TAG = "ad_sdk";
    /**
     * Starts SDK setup with the application context. The handler on the main looper is used by
     * every loadAd call.
     */
    public BannerAdLoader(Context context,String appId){
        AdMobInitializer.initialize(context.getApplicationContext(),appId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void  loadAd(final Context context, final Bundle bundle, final LoadCallback<AdItem> callback, final AdEventListener<AdItem> listener) {
        // An empty or missing unit id fails at once, on the caller's thread, with code 30000 and
        // no view created.
        final String placementId = bundle.getString(AdMobInitializer.UNIT_KEY);
        if(TextUtils.isEmpty(placementId)){
            callback.onError(new AdException("no admob placement id", 30000));
        }else{
            // The view is created on the calling thread; its configuration and loading are posted
            // to the main thread afterwards.
            final AdView view = new AdView(context);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setAdUnitId(placementId);
                    // Missing or 0 means default: width becomes the screen width in dp and height
                    // becomes 50. Negative values pass through unchanged. For example, width 0 and
                    // height 90 gives AdSize(screen width in dp, 90).
                    final int width = bundle.getInt(AdMobInitializer.WIDTH_KEY,0);
                    final int height = bundle.getInt(AdMobInitializer.HEIGHT_KEY,0);
                    // For example, a 1080-pixel-wide screen with density 3.0 gives 360 dp; the int
                    // cast drops any fraction.
                    AdSize adSize = new AdSize(
                            width == 0 ? (int) (DeviceUtils.getScreenWidth(context) / context.getResources().getDisplayMetrics().density) : width,
                            height == 0 ?50 : height);
                    view.setAdSize(adSize);
                    view.setAdListener(new AdListener() {
                        // This stays null until the first load, so only that load reaches
                        // onSuccess. Later loads of the same view, such as refreshes, are only
                        // logged.
                        private AdItem adItem;

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d(LOG_TAG,"Admob banner ad failed . errorcode : " + errorCode);
                            // Every failure is reported, including failures after a successful
                            // first load.
                            callback.onError(new AdException("admob ad error  errorCode : " + errorCode, 30000));
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.d(LOG_TAG,"Admob banner ad open");
                            listener.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if(adItem == null) {
                                Log.d(LOG_TAG,"Admob banner ad loaded");
                                adItem = BannerAdLoader.toAdItem(view);
                                callback.onSuccess(adItem);
                            }else{
                                Log.d(LOG_TAG,"Admob banner ad refresh");
                            }
                        }
                    });
                    // A default request with no targeting or test devices.
                    AdRequest request = new AdRequest.Builder().build();
                    view.loadAd(request);
                }
            });

        }
    }

    /**
     * Wraps the view with source code 12 and no format or text fields.
     */
    static AdItem toAdItem(AdView view){
        AdItem.AdItemBuilder builder = new AdItem.AdItemBuilder();
        builder.setAdSource(12)
                .setAdObject(view);
        return builder.build();
    }
}
