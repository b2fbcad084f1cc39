package com.taltevel.ads.internal.track;

import com.alibaba.fastjson.JSON;
import com.amplitude.ad.AdClient;
import com.taltevel.ads.AdSdk;
import com.taltevel.ads.internal.config.ApiUrlPicker;
import com.taltevel.ads.internal.request.RequestInfoFactory;

/**
 * Starts the upload of the business events (com.amplitude.ad.AdClient) on the SDK's context, to
 * the ad server's "log" URL, with the device and client information of the SDK's ad requests.
 * AdSdk.init calls initTrack by reflection.
 */
public final class BiTracker {
    public static void initTrack() {
        AdClient client = AdClient.getInstance();
        client.infoProvider = new AdClient.InfoProvider() {
            @Override
            public String getUrl() {
                return ApiUrlPicker.getInstance().pickUrl("log");
            }

            @Override
            public String getDeviceInfo() {
                return JSON.toJSONString(RequestInfoFactory.buildDeviceInfo(AdSdk.getAppContext()));
            }

            @Override
            public String getClientInfo() {
                return JSON.toJSONString(RequestInfoFactory.buildAppInfo(AdSdk.getAppContext()));
            }
        };
        client.initialize(AdSdk.getAppContext());
    }
}
