/*
 * Takes affiliate ads through AffiliateAdCallback and turns them into install-style AdItem objects
 * for the wall. loadedPkgNames is kept across calls, so a package seen in an earlier batch is not
 * converted again. Conversion stops once 100 packages have been recorded.
 */
package com.taltevel.ads.internal.wall;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.taltevel.ads.AppResources;
import com.taltevel.ads.formats.AdFormat;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.server.ad.AffiliateAd;
import com.taltevel.ads.internal.server.ad.AffiliateAdCallback;
import com.taltevel.ads.internal.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class WallAdLoader implements AffiliateAdCallback{

	/**
	 * This list grows across all batches, and nothing in this class removes entries; its size is
	 * what sets the cap of 100.
	 */
	public List<String> loadedPkgNames = new ArrayList<String>();
	public  static WallAdLoader instance;
	private Context context;

	public WallListener listener;
	
    public interface WallListener {
    }

    public WallAdLoader(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded(List<AffiliateAd> offerInfos) {
    	
    	Logger.debug("ad_sdk", "Virgo wall ad loaded . size : " + offerInfos.size());
        convertOffers(offerInfos);
    }

    @Override
    public void onAdFailed(String errorMessage) {
    	
        // A failure is only logged, and loadedPkgNames stays as it was.
        Logger.debug("ad_sdk", "Virgo wall errorMessage : " + errorMessage);
    }
    
    // Skips packages that were already converted and stops once 100 packages are known.
    private List<AdItem> convertOffers(List<AffiliateAd> affiliateAds) {
        List<AdItem> wallAds = new ArrayList<AdItem>();
        for (AffiliateAd ad : affiliateAds) {
            if (!loadedPkgNames.contains(ad.getPackageName())) {
                loadedPkgNames.add(ad.getPackageName());
                AdItem wallAd = toWallAd(ad);
                wallAds.add(wallAd);
            }

            // The check runs after each ad, including a skipped duplicate, so once the list
            // reaches 100 the rest of the batch is ignored. For example, with 98 packages known
            // and four new ads, two are converted.
            if (loadedPkgNames.size() >= 100) break;
        }

        return wallAds;
    }

    /**
     * Every wall item gets source number 7 and the AppInstall format, and its call-to-action text
     * comes from the app's install string resource.
     */
    private AdItem toWallAd(AffiliateAd affiliateAd) {
        AdItem.AdItemBuilder wallAdBuilder = new AdItem.AdItemBuilder()
                .setAdSource(7)
                .setAdObject(affiliateAd)
                .setTitle(affiliateAd.getTitle())
                .setFormat(AdFormat.AppInstall)
                .setBody(affiliateAd.getAppShortDesc())
                .setCtaText(context.getResources().getString(AppResources.string.install))
                .setRating(affiliateAd.getRating())
                .setPackageName(affiliateAd.getPackageName())
                .setSubtitle(affiliateAd.getReasonTitle());

        try {
            // Uri.parse throws on a null URL, so the icon and the cover are set in separate try
            // blocks; a failure on one still leaves the other set, and the item is returned either
            // way.
            wallAdBuilder.setIconUri(Uri.parse(affiliateAd.getIconUrl()));
        } catch (Exception e) {
        	Logger.error("ad_sdk", Log.getStackTraceString(e));
        }

        try {
            wallAdBuilder.setCoverUri(Uri.parse(affiliateAd.getBanner()));
        } catch (Exception e) {
        	Logger.error("ad_sdk", Log.getStackTraceString(e));
        }

        // The builder's ad field is returned directly, without a separate build step.
        return wallAdBuilder.ad;
    }
}
