/*
 * Fills the ServerAdTask hooks for affiliate offers. The request URL comes from ApiUrlPicker under
 * the key "affGetAd". Each received offer is wrapped in an AffiliateAd that shares this loader's
 * context, and the listener gets either the list or a failure reason, so it has to be set before
 * results arrive.
 */
package com.taltevel.ads.internal.server.ad;

import android.content.Context;

import com.taltevel.ads.internal.config.ApiUrlPicker;
import com.taltevel.ads.internal.server.offers.ServerAdTask;
import com.taltevel.ads.internal.server.model.OfferInfo;
import com.taltevel.ads.internal.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.VolleyError;

public final class AffiliateAdLoader extends ServerAdTask {
    private Context appContext;

    public AffiliateAdLoader(Context context) {
        super(context);
        this.appContext = context;
    }

    public AffiliateAdCallback listener;

    @Override
    public final void onAdsReceived(List<OfferInfo> offerInfos) {
        // An empty list fails with "no fill"; a non-empty list is dropped without notice when no
        // listener is set.
        if (offerInfos.size() > 0) {
            if (this.listener != null) {
                List<AffiliateAd> ads = new ArrayList<>();
                for (OfferInfo offer : offerInfos) {
                    AffiliateAd ad = new AffiliateAd(appContext);
                    ad.adData = offer;
                    ads.add(ad);
                }
                this.listener.onAdLoaded(ads);
            }
        } else {
            notifyFailure("no fill");
        }
    }

    @Override
    public final void onAdsError(VolleyError error) {
        // Passes the error message through, and that message may itself be null; a null error
        // reports "no fill".
        if (error != null) {
            notifyFailure(error.getMessage());
        } else {
            notifyFailure("no fill");
        }
    }

    @Override
    public final String getRequestUrl() {
        String url = ApiUrlPicker.getInstance().pickUrl("affGetAd");
        Logger.log("ad_sdk", "get server ad url from cc. url : " + url);
        return url;
    }

    private void notifyFailure(String reason) {
        if (this.listener != null)
            this.listener.onAdFailed(reason);
    }
}
