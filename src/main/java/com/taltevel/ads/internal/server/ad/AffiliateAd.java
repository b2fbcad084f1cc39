/*
 * Wraps one server offer, set in adData, behind null-safe getters that return an empty string,
 * zero or an empty list until adData is set. AffiliateAdLoader creates these objects and fills
 * adData from each offer it receives. The stored context is used only to ask whether the offer's
 * package is installed. That answer picks clickUrlsPs over clickUrls for both URL lists, so their
 * entries line up with each other.
 */
package com.taltevel.ads.internal.server.ad;

import android.content.Context;

import com.taltevel.ads.internal.server.model.OfferInfo;
import com.taltevel.ads.internal.server.model.UrlInfo;
import com.taltevel.ads.internal.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public final class AffiliateAd {
    private Context context;
    public OfferInfo adData;

    /**
     * Each instance builds its own loader, including the ads that a loader creates for its own
     * results.
     */
    public final AffiliateAdLoader loader;

    public AffiliateAd(Context context) {
        this.context = context;
        loader = new AffiliateAdLoader(context);
    }

    public final String getTitle() {
        return this.adData != null ? this.adData.title : "";
    }

    public final String getReasonTitle() {
        return this.adData != null ? this.adData.reasonTitle : "";
    }

    public final String getAppShortDesc() {
        return this.adData != null ? this.adData.appShortDesc : "";
    }

    public final String getIconUrl() {
        return this.adData != null ? this.adData.iconUrl : "";
    }

    public final String getBanner() {
        return this.adData != null ? this.adData.banner : "";
    }

    public final String getPackageName() {
        return this.adData != null ? this.adData.pkgName : "";
    }

    public final long getTwoUrlSpan() {
        return this.adData != null ? this.adData.twoUrlSpan : 0;
    }

    public final String getAppId() {
        return this.adData != null ? this.adData.appId : "";
    }

    public final String getAppIdPs() {
        return this.adData != null ? this.adData.appIdPs : "";
    }

    public final String getOfferId() {
        return this.adData != null ? this.adData.appId : "";
    }

    public final String getCampaignId() {
        return this.adData != null ? String.valueOf(this.adData.psCid) : "";
    }

    public final float getRating() {
        return this.adData != null ? this.adData.rating : 0f;
    }

    public final int getOfferResolveTimeout() {
        return this.adData != null ? this.adData.offerResolveTimeout : 0;
    }

    /**
     * Chooses the list by install state, then keeps the click URLs in list order. With
     * preClicableOnly true, entries whose preClickable is false are skipped, so flags true, false,
     * true give two URLs. A null or empty list, or no adData, gives an empty list.
     */
    public final List<String> getFilteredUrls(boolean preClicableOnly) {
        List<String> list = new ArrayList<>();
        if (this.adData != null) {
            List<UrlInfo> clickUrls = DeviceUtils.isPackageInstalled(context, adData.pkgName) ? adData.clickUrlsPs : adData.clickUrls;
            if (clickUrls != null && clickUrls.size() > 0) {
                for (UrlInfo urlInfo : clickUrls) {
                    if (preClicableOnly) {
                        if (urlInfo.preClickable) {
                            list.add(urlInfo.clickUrl);
                        }

                    } else {
                        list.add(urlInfo.clickUrl);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Takes the impression URLs from the same install-dependent list, one per entry with no
     * filtering, so index i matches entry i of getFilteredUrls(false).
     */
    public final List<String> getAltUrls() {
        List<String> list = new ArrayList<>();
        if (this.adData != null) {
            List<UrlInfo> clickUrls = DeviceUtils.isPackageInstalled(context, adData.pkgName) ? adData.clickUrlsPs : adData.clickUrls;
            if (clickUrls != null && clickUrls.size() > 0) {
                for (UrlInfo urlInfo : clickUrls) {
                    list.add(urlInfo.impressionUrl);
                }
            }
        }
        return list;
    }
}
