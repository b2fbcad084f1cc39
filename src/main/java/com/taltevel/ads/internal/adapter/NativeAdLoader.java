/*
 * Loads native ads that arrive either as app-install or as content ads and turns whichever one
 * comes into an AdItem with its text and image URIs. loadAd posts a task to the main thread. That
 * task builds an SDK AdLoader with one listener per format and a general AdListener for failures
 * and openings, then sends the request. The testMode flag set at construction decides whether
 * image assets are requested as URLs. toAdItem does the conversion and is shared by both format
 * listeners.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdFormat;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.helper.AdClickParser;

/**
 * 应用安装&内容定制广告加载器
 */
public final class NativeAdLoader implements AdAdapter<AdItem> {

    /**
     * Bound to the main looper at construction, so every load task runs on the main thread
     * whatever thread calls loadAd.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When true, the native ad options are left at their defaults; see the check before the loader
     * is built.
     */
    boolean testMode;

    public NativeAdLoader(Context context,String appId,boolean testMode){
        AdMobInitializer.initialize(context.getApplicationContext(),appId);
        this.testMode = testMode;
    }

    @Override
    public void loadAd(final Context context, Bundle bundle, final LoadCallback<AdItem> callback, final AdEventListener<AdItem> listener) {
        final String placementId = bundle.getString(AdMobInitializer.UNIT_KEY);
        // A missing or empty unit id fails synchronously with code 30000.
        if(TextUtils.isEmpty(placementId)){
            callback.onError(new AdException("no admob placement id", 30000));
        }else{
            handler.post(new Runnable() {
                // Holds the item from the latest load callback of this task, and each format
                // listener overwrites it.
                private AdItem ad;

                @Override
                public void run() {
                    com.google.android.gms.ads.AdLoader.Builder builder ;
                    try {
                        // Both format listeners are registered so the SDK can return either type
                        // for the unit. Each one converts the ad and reports success, or reports
                        // an error if it is handed null.
                        builder= new com.google.android.gms.ads.AdLoader.Builder(context, placementId)
                                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                                        if(appInstallAd != null){
                                            ad = NativeAdLoader.toAdItem(appInstallAd);
                                            callback.onSuccess(ad);
                                        }else{
                                            callback.onError(new AdException("admob ad error unknown reasion", 30000));
                                        }
                                    }
                                })
                                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                    @Override
                                    public void onContentAdLoaded(NativeContentAd contentAd) {
                                        if (contentAd != null) {
                                            ad = NativeAdLoader.toAdItem(contentAd);
                                            callback.onSuccess(ad);
                                        } else {
                                            callback.onError(new AdException("admob ad error unknown reasion", 30000));
                                        }
                                    }
                                })
                                .withAdListener(new AdListener() {

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                    }

                                    // Load failures for either format arrive here and map to code
                                    // 30000, with the SDK error code in the message.
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        super.onAdFailedToLoad(errorCode);
                                        callback.onError(new AdException("admob ad error  errorCode : " + errorCode, 30000));
                                    }

                                    @Override
                                    public void onAdLeftApplication() {
                                        super.onAdLeftApplication();
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        super.onAdOpened();
                                        listener.onAdOpened();
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                    }
                                });

                    }catch (Exception e){
                        e.printStackTrace();
                        callback.onError(new AdException("admob ad error unknown reasion",30000));
                        return;
                    }

                    // Outside test mode, the SDK is asked to return URLs for image assets instead
                    // of downloading them. In test mode the default options apply.
                    if(!testMode) {
                        NativeAdOptions.Builder options = new NativeAdOptions.Builder();
                        options.setReturnUrlsForImageAssets(true);
                        builder.withNativeAdOptions(options.build());
                    }

                    com.google.android.gms.ads.AdLoader adLoader = builder.build();

                    // Every request, in test mode or not, registers one fixed device id as a test
                    // device.
                    AdRequest request = new AdRequest.Builder()
                            .addTestDevice("9F7A2FD2F806CE3DEEEFC23028B529C6")
                            .build();
                    adLoader.loadAd(request);
                }
            });
        }
    }

    /**
     * Converts either native type into an AdItem with source code 4. It returns null for any other
     * NativeAd subtype, and the format listeners above pass only their own type.
     */
    static AdItem toAdItem(NativeAd adult){
        AdItem.AdItemBuilder builder = new AdItem.AdItemBuilder().setAdSource(4);
        if(adult instanceof NativeAppInstallAd){
            NativeAppInstallAd appInstallAd = (NativeAppInstallAd)adult;
            // The click id is taken from the ad by AdClickParser and stored below as the item's
            // package name.
            final String url = AdClickParser.extractClickId(appInstallAd);
            builder.setFormat(AdFormat.AppInstall).setAdObject(appInstallAd);

            // Text assets are CharSequences. Each is copied as a String only when present, so
            // absent ones stay unset in the builder.
            if(appInstallAd.getCallToAction() != null){
                builder.setCtaText(appInstallAd.getCallToAction().toString());
            }
            if(appInstallAd.getBody() != null){
                builder.setBody(appInstallAd.getBody().toString());
            }
            if(appInstallAd.getHeadline() != null){
                builder.setTitle(appInstallAd.getHeadline().toString());
            }
            // The icon URI is set only when both the icon and its URI exist.
            if(appInstallAd.getIcon() != null ){
                if(appInstallAd.getIcon().getUri() != null) {
                    builder.setIconUri(appInstallAd.getIcon().getUri());
                }
            }
            // Only the first image becomes the cover, and its URI is passed even if it is null.
            if(appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0){
                Uri uri = appInstallAd.getImages().get(0).getUri();
                builder.setCoverUri(uri);
            }
            builder.setPackageName(url);
            return builder.build();
        }else if(adult instanceof NativeContentAd){
            NativeContentAd contentAd = (NativeContentAd)adult;
            // Content ads get no package name, and the logo fills the icon slot.
            builder.setFormat(AdFormat.Content).setAdObject(contentAd);
            if(contentAd.getCallToAction() != null){
                builder.setCtaText(contentAd.getCallToAction().toString());
            }
            if(contentAd.getBody() != null){
                builder.setBody(contentAd.getBody().toString());
            }
            if(contentAd.getHeadline() != null){
                builder.setTitle(contentAd.getHeadline().toString());
            }
            if(contentAd.getLogo() != null){
                if(contentAd.getLogo().getUri() != null){
                    builder.setIconUri(contentAd.getLogo().getUri());
                }
            }
            if(contentAd.getImages() != null && contentAd.getImages().size() > 0){
                builder.setCoverUri(contentAd.getImages().get(0).getUri());
            }
            return builder.build();
        }else{
            return null;
        }

    }


}
