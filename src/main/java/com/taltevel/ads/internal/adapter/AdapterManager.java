package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.taltevel.ads.internal.data.PolicyData;

/**
 * Starts the ad networks the policy names: AdMob with the policy's app id.
 */
public final class AdapterManager {
    public static void initialize(Context context, PolicyData policyData) {
        if (context != null && policyData != null && !TextUtils.isEmpty(policyData.appId)) {
            AdMobInitializer.initialize(context, policyData.appId);
        }
    }
}
