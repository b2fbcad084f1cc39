/*
 * Fills the ServerAdTask hooks for RTB offers. The request URL comes from ApiUrlPicker under the
 * key "rtbGetAd", and each received offer becomes an RtbAd that shares this loader's context.
 * Results or failure reasons go to listener, which must be set beforehand to see them.
 */
package com.taltevel.ads.internal.server.rtb;

import android.content.Context;

import com.taltevel.ads.internal.config.ApiUrlPicker;
import com.taltevel.ads.internal.server.offers.ServerAdTask;
import com.taltevel.ads.internal.server.model.OfferInfo;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.VolleyError;

public final class RtbAdLoader extends ServerAdTask {

    private Context appContext;

    public RtbAdLoader(Context context) {
        super(context);
        appContext = context;
    }

    public RtbAdCallback listener;

    @Override
    public final void onAdsReceived(List<OfferInfo> offerInfos) {
        // Empty results fail with "no fill"; non-empty results are dropped when listener is null.
        if (offerInfos.size() > 0) {
            if (this.listener != null) {
                List<RtbAd> ads = new ArrayList<RtbAd>();
                for (OfferInfo offer : offerInfos) {
                    RtbAd ad = new RtbAd(appContext);
                    ad.adData = offer;
                    ads.add(ad);
                }

                this.listener.onRtbLoaded(ads);
            }
        } else {
            notifyFailure("no fill");
        }
    }

    @Override
    public final void onAdsError(VolleyError error) {
        // A null error reports "no fill"; otherwise its message, which may be null, is passed on.
        if (error != null) {
            notifyFailure(error.getMessage());
        } else {
            notifyFailure("no fill");
        }
    }

    @Override
    public final String getRequestUrl() {
        return ApiUrlPicker.getInstance().pickUrl("rtbGetAd");
    }

    private void notifyFailure(String reason) {
        if (this.listener != null)
            this.listener.onRtbFailed(reason);
    }
}
