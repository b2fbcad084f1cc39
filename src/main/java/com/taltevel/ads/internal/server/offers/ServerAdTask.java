/*
 * Base for one server ad fetch: a subclass supplies the request URL and handles the result or
 * error. requestAds hands a new RequestRunnable to the executor from ExecutorHolder.
 */
package com.taltevel.ads.internal.server.offers;

import android.content.Context;

import com.taltevel.ads.internal.server.model.OfferInfo;
import com.taltevel.ads.internal.utils.ExecutorHolder;

import java.util.List;

import com.android.volley.VolleyError;

public abstract class ServerAdTask {

    /**
     * Package-private so that RequestRunnable and ResponseListener can use it for the application
     * context and the installed-package check.
     */
    Context context;

    public ServerAdTask(Context context) {
        this.context = context;
    }

    /**
     * Each call sends its own request, and each request later ends in onAdsReceived or onAdsError.
     */
    public final void requestAds() {
    	Runnable requestRunnable = new RequestRunnable(this);
        ExecutorHolder.getExecutor().execute(requestRunnable);
    }

    public abstract void onAdsReceived(List<OfferInfo> offerInfos);

    public abstract void onAdsError(VolleyError error);

    public abstract String getRequestUrl();
}
