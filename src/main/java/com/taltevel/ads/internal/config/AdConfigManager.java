package com.taltevel.ads.internal.config;

import android.content.Context;

import com.taltevel.ads.internal.data.PolicyData;
import com.taltevel.ads.internal.model.AdapterConfig;
import com.taltevel.ads.internal.model.PageConfig;
import com.taltevel.ads.internal.model.SdkConfig;
import com.taltevel.ads.internal.policy.PolicyManager;

/**
 * Reads the parts of the current ad policy. Without a policy the getters give null or 0, and a
 * page the policy does not name is disabled.
 */
public final class AdConfigManager {
    private static AdConfigManager instance;
    private PolicyManager policyManager;

    public static synchronized AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        instance.policyManager = PolicyManager.getInstance(context);
        return instance;
    }

    /**
     * Fetches the policy now when there is none or it is older than its ttl.
     */
    public void refresh() {
        if (policyManager.isExpired()) {
            policyManager.refresh();
        }
    }

    public PageConfig getPageConfig(int pageId) {
        PolicyData data = policyManager.getPolicyData();
        PageConfig config = data != null ? data.getPageConfig(pageId) : null;
        if (config == null) {
            config = new PageConfig();
            config.pageId = pageId;
        }
        return config;
    }

    public AdapterConfig getAdapterConfig() {
        PolicyData data = policyManager.getPolicyData();
        return data != null ? data.adapter : null;
    }

    public SdkConfig getSdkConfig() {
        PolicyData data = policyManager.getPolicyData();
        return data != null ? data.sdk : null;
    }

    public String getAppId() {
        PolicyData data = policyManager.getPolicyData();
        return data != null ? data.appId : null;
    }

    public int getRequestId() {
        PolicyData data = policyManager.getPolicyData();
        return data != null ? data.requestId : 0;
    }

    public int getPolicyId() {
        PolicyData data = policyManager.getPolicyData();
        return data != null ? data.policyId : 0;
    }
}
