/*
 * Builds one ad request on the executor from ServerAdTask.requestAds and queues it on the shared
 * Volley queue. run gathers app info, device info and identifiers into a ServerAdRequest, wraps
 * its JSON in a JsonVolleyRequest, and attaches a ResponseListener and an ErrorListener. Both
 * listeners reach the task back through this runnable. The result arrives later through those
 * listeners, not from run.
 */
package com.taltevel.ads.internal.server.offers;

import android.content.Context;

import com.taltevel.ads.AdSdk;
import com.taltevel.ads.internal.request.RequestInfoFactory;
import com.taltevel.ads.internal.request.VolleyProvider;
import com.taltevel.ads.internal.server.model.DevInfo;
import com.taltevel.ads.internal.server.model.ServerAdRequest;
import com.taltevel.ads.internal.utils.ConfigHolder;
import com.taltevel.ads.internal.utils.DeviceUtils;

import com.android.volley.DefaultRetryPolicy;

final class RequestRunnable implements Runnable {

    final ServerAdTask task;
    final int adCount;

    RequestRunnable(ServerAdTask task) {
    	
        this.task = task;
        // Set only here, so every request from this class asks the server for exactly one ad.
        this.adCount = 1;
    }

    @Override
    public final void run() {
    	
        try {

            Context appContext = task.context.getApplicationContext();
            int count = adCount;
            ServerAdRequest request = new ServerAdRequest();
            request.clientInfo = RequestInfoFactory.buildAppInfo(appContext);
            request.deviceInfo = RequestInfoFactory.buildDeviceInfo(appContext);

            DevInfo psDevInfo = new DevInfo();
            psDevInfo.androidAdId = DeviceUtils.getAdvertisingId(appContext);
            psDevInfo.androidId = DeviceUtils.getAndroidId(appContext);
            // fbAid is read through the AdSdk application context, not the task's context.
            psDevInfo.fbAid = ConfigHolder.getInstance(AdSdk.getAppContext()).fbAid;
            // The btMac value is always sent as an empty string.
            psDevInfo.btMac = "";
            psDevInfo.mac = DeviceUtils.getMacAddress("wlan0");
            psDevInfo.imei = DeviceUtils.getImei(appContext);
            psDevInfo.versionName = DeviceUtils.getVersionName(appContext);
            request.psDevInfo = psDevInfo;
            request.adCount = count;

            JsonVolleyRequest jsonVolleyRequest = new JsonVolleyRequest(
                    task.getRequestUrl(),
                    request.toJson(), new ResponseListener(this),
                    new ErrorListener(this));
            
            // The first attempt times out after 8000 ms, and there is one retry. Volley adds the
            // timeout times the multiplier 1.0, so the retry waits 16000 ms.
            jsonVolleyRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 1, 1.0f));
            
            jsonVolleyRequest.setShouldCache(true);
            // Tagging the request with this runnable lets the queue cancel requests by that tag.
            jsonVolleyRequest.setTag(this);
            
            VolleyProvider.context = task.context.getApplicationContext();

            VolleyProvider.getRequestQueue().add(jsonVolleyRequest);
            
        } catch (Exception e) {
        	// Any failure while building or queueing the request is only printed, so the task then
        	// gets neither onAdsReceived nor onAdsError.
        	e.printStackTrace();
        }
    }
}
