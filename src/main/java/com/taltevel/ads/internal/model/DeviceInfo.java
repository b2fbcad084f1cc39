/*
 * Carries the device facts and turns them into an org.json object through a fastjson string. Under
 * fastjson's default settings, null strings are left out, while unset numbers go out as 0, so a
 * missing location is sent as 0.0.
 */
package com.taltevel.ads.internal.model;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent with ad requests as "deviceInfo".
 */
public final class DeviceInfo {
    public String deviceId;
    public String subscriberId;
    public String cpuAbi;
    public String locale;
    public String operatorName;
    public String networkCountryIso;
    public int networkType;
    public String country;
    public String fingerprint;
    public int connectionType;
    public double latitude;
    public double longitude;
    public String userAgent;
    public String language;
    public String macAddress;
    public String model;
    public String osVersion;
    /**
     * Preset so the value is sent even when the collector never sets it.
     */
    public String osName = "android";
    public String product;
    public String manufacturer;
    public String carrier;
    public String resolution;
    public int screenWidth;
    public int screenHeight;
    public int sdkInt;
    public String timeZoneId;
    public int timeZoneOffset;
    public int rooted;

    /**
     * Same round trip as AppInfo.toJson, so the keys are the field names.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(JSON.toJSONString(this));
    }
}
