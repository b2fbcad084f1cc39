/*
 * Takes the decoded reply JSON from Volley, turns it into offers with OfferParser and reports the
 * result to the owning ServerAdTask. If at least one offer survives filtering it calls
 * onAdsReceived, otherwise onAdsError with a null error. The task gets exactly one of these two
 * callbacks for each reply.
 */
package com.taltevel.ads.internal.server.offers;

import android.text.TextUtils;

import com.taltevel.ads.internal.server.model.OfferInfo;
import com.taltevel.ads.internal.server.model.ServerAdsInfo;
import com.taltevel.ads.internal.utils.DeviceUtils;
import com.taltevel.ads.internal.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ResponseListener implements Response.Listener{

    final RequestRunnable runnable;

    ResponseListener(RequestRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onResponse(Object resp) {
    	// The cast is needed because the listener is declared without a type argument;
    	// JsonVolleyRequest delivers a JSONObject here.
    	JSONObject response = (JSONObject)resp;  
    	
        if (response != null) {
            ServerAdTask task = runnable.task;
            ServerAdsInfo data = OfferParser.parseAdsInfo(response);
            List<OfferInfo> offers = new ArrayList<OfferInfo>();
            if (data != null && data.offers != null) {
            	
            	Logger.debug("server", "ad Sever : " + data.offers.size());
                if (data.offers.size() > 0) {
	                // Offers need a title; offers whose package is already installed are skipped.
	                for (int i = 0; i < data.offers.size(); i++) {
	                    OfferInfo offer = data.offers.get(i);
	                    if (offer != null && !TextUtils.isEmpty(offer.title)) {
	                        if (!TextUtils.isEmpty(offer.pkgName)) {
	                            // For example, out of three titled offers, one whose package is
	                            // installed and two others where one has no package name, two are
	                            // kept.
	                            if (!DeviceUtils.isPackageInstalled(task.context, offer.pkgName)) {
	                                offers.add(offer);
	                            }   
	                        } else {
	                            offers.add(offer);
	                        }
	                    }
	                }
	                if (offers.size() > 0) {
	                    task.onAdsReceived(offers);
	                    return;
                }
            	}
            }
 
        	// This is reached when parsing failed, the reply had no offers, or no offer passed the
        	// filter.
        	task.onAdsError((VolleyError)null);
            return;
        } else {
            runnable.task.onAdsError((VolleyError)null);
        }
    }
}
