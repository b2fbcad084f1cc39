/*
 * Holds the ad policy parsed from the server's JSON. fastjson maps the plain fields and the page
 * list in one pass. parse then reads the "selects" object a second time with org.json, because
 * selectsConfig is excluded from fastjson deserialization. getPageConfig looks up one page's
 * config by id in the parsed list.
 */
package com.taltevel.ads.internal.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.taltevel.ads.internal.model.AdapterConfig;
import com.taltevel.ads.internal.model.PageConfig;
import com.taltevel.ads.internal.model.SdkConfig;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The ad policy sent by the ad server: ids, lifetime, SDK and cap settings and one config per
 * page.
 */
public final class PolicyData {
    public int policyId;
    public int requestId;
    /** AdMob application id */
    public String appId;
    /** lifetime of the policy in minutes */
    public int ttl = 60;
    public SdkConfig sdk;
    public AdapterConfig adapter;
    public List<PageConfig> pages;
    /**
     * fastjson leaves this field alone when reading, so it stays null unless parse finds a
     * "selects" object.
     */
    @JSONField(deserialize = false)
    public SelectsConfig selectsConfig;

    public static PolicyData parse(String json) {
        PolicyData data = JSON.parseObject(json, PolicyData.class);
        if (data == null) {
            return null;
        }
        try {
            // Every value under "selects" is stored under its own key; a value that is not an
            // object is stored as null by optJSONObject.
            JSONObject selects = new JSONObject(json).optJSONObject("selects");
            if (selects != null) {
                data.selectsConfig = new SelectsConfig();
                for (Iterator<String> keys = selects.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.selectsConfig.selects.put(key, selects.optJSONObject(key));
                }
            }
        } catch (Exception e) {
            // A failure here keeps the fields fastjson already read, so the policy is still
            // returned.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the first entry with the given pageId, or null when pages is null or no entry
     * matches.
     */
    public PageConfig getPageConfig(int pageId) {
        if (pages != null) {
            for (PageConfig page : pages) {
                if (page.pageId == pageId) {
                    return page;
                }
            }
        }
        return null;
    }
}
