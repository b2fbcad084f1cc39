/*
 * Loads native express ads, which the SDK renders itself into a NativeExpressAdView, and returns
 * that view in an AdItem. loadAd reads the unit id and size from the bundle on the caller's
 * thread, then posts the view setup and request to the main thread. Results reach the
 * LoadCallback, and openings reach the AdEventListener. toAdItem picks the item's format from the
 * click URL found in the view.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdFormat;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.helper.NativeExpressUrlExtractor;
import com.taltevel.ads.internal.utils.Logger;

public final class NativeExpressAdLoader implements AdAdapter<AdItem> {

    private Handler handler;

    /**
     * Starts SDK setup and keeps a main-looper handler for all load tasks.
     */
    public NativeExpressAdLoader(Context context,String appId){
        AdMobInitializer.initialize(context.getApplicationContext(),appId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadAd(final Context context, Bundle bundle, final LoadCallback<AdItem> callback, final AdEventListener<AdItem> listener) {
        final String placementId = bundle.getString(AdMobInitializer.UNIT_KEY);
        // A missing or empty unit id fails at once with code 30000.
        if(TextUtils.isEmpty(placementId)){
            callback.onError(new AdException("no admob placement id", 30000));
        }else{
            // Read on the caller's thread. Both must be positive to get a custom size; 320 by 0
            // falls back to AdSize.SMART_BANNER and ignores the 320.
            final int width = bundle.getInt(AdMobInitializer.WIDTH_KEY,0);
            final int height = bundle.getInt(AdMobInitializer.HEIGHT_KEY,0);
            // The view is created on the caller's thread; everything else done to it happens in
            // the posted task.
            final NativeExpressAdView view = new NativeExpressAdView(context);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setAdUnitId(placementId);
                        Logger.log("ad_sdk","admob request: width:" + width + "height：" + height);
                        // For example, width 300 and height 250 request AdSize(300, 250), while
                        // zero or a negative value in either uses SMART_BANNER.
                        if (width > 0 && height > 0 ) {
                            view.setAdSize(new AdSize(width, height));
                        } else {
                            view.setAdSize(AdSize.SMART_BANNER);
                        }
                        view.setAdListener(new AdListener(){

                            @Override
                            public void onAdLoaded() {
                                Logger.log("ad_sdk","ExpressAd::onAdLoaded"+" width: " + width +" height:" +height);
                                callback.onSuccess(NativeExpressAdLoader.toAdItem(view));
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                Logger.log("ad_sdk","ExpressAd::onAdFailedToLoad "+errorCode+" width: " + width +" height:" +height);
                                callback.onError(new AdException("admob ad error  errorCode : " + errorCode, 30000));
                            }

                            @Override
                            public void onAdClosed() {
                                Logger.log("ad_sdk","ExpressAd::onAdClosed.");
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdOpened() {
                                Logger.log("ad_sdk","ExpressAd::onAdOpened.");
                                super.onAdOpened();
                                NativeExpressAdLoader.toAdItem(view);
                                listener.onAdOpened();
                            }
                        });
                        // A default request without test devices, unlike the native loader.
                        AdRequest request = new AdRequest.Builder().build();
                        view.loadAd(request);
                    } catch (Exception e) {
                        callback.onError(new AdException(e));
                    }
                }
            };
            handler.post(task);
        }
    }

     /**
      * Sets source code 10. A null or empty click URL marks the item Content, and any other URL
      * marks it AppInstall. The same URL also becomes the package name.
      */
     static AdItem toAdItem(final NativeExpressAdView view) {
        AdItem.AdItemBuilder builder = new AdItem.AdItemBuilder()
                .setAdSource(10)
                .setFormat(TextUtils.isEmpty(NativeExpressUrlExtractor.extractClickUrl(view))? AdFormat.Content:AdFormat.AppInstall);
        builder.setAdObject(view)
                .setPackageName(NativeExpressUrlExtractor.extractClickUrl(view));
        return builder.build();
    }


}
