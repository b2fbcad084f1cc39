/*
 * Carries the app facts and turns them into an org.json object. It serializes with fastjson first,
 * so the keys are the public field names.
 */
package com.taltevel.ads.internal.model;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app facts sent with ad requests as "clientInfo".
 */
public final class AppInfo {
    public String userId;
    public String packageName;
    public String channel;
    public String androidId;
    public String advertisingId;
    public boolean collected;
    public String versionName;
    public long installTime;
    public String installerPackageName;
    public boolean hasGoogleAccount;
    public boolean hasFacebookAccount;

    /**
     * Goes through a fastjson string and reparses it; a reparse failure surfaces as JSONException.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(JSON.toJSONString(this));
    }
}
