/*
 * Carries a snapshot of device, locale, network, screen and location facts as a mutable bean that
 * fastjson serializes. Every field's @JSONField name equals its field name. Values are set one at
 * a time through setters that do no checking, then read out as JSON by toJson or nested under the
 * "deviceInfo" key of AdPolicyRequest. Unlike AdClientInfo, it has only the implicit default
 * constructor and does no serialization when created. Implementing JSONConstants lets it use the
 * JK_ constants unqualified, though its own annotations spell out literal strings, and two of
 * them, "model" and "vendor", differ from the JK_DEVICE_MODEL and JK_DEVICE_VENDOR values.
 */
package com.dorvivia.clean.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

/**
 * 附加信息-设备信息
 */
public class AdDeviceInfo implements JSONConstants, EscapeProguard {

    @JSONField(name = "androidAdId")
    private String androidAdId;

    @JSONField(name = "androidId")
    private String androidId;

    @JSONField(name = "clientIP")
    private String clientIP;

    @JSONField(name = "configLanguage")
    private String configLanguage;

    @JSONField(name = "deviceCountry")
    private String deviceCountry;

    @JSONField(name = "fingerprint")
    private String fingerprint;

    @JSONField(name = "imei")
    private String imei;

    /**
     * Latitude and longitude are primitive doubles, so an unset location still appears in the JSON
     * as 0.0 and 0.0 rather than as absent keys. From these fields alone a reader cannot tell an
     * unset location from a real point at that coordinate.
     */
    @JSONField(name = "latitude")
    private double latitude;

    @JSONField(name = "longitude")
    private double longitude;

    @JSONField(name = "localLanguage")
    private String localLanguage;

    @JSONField(name = "mac")
    private String mac;

    @JSONField(name = "model")
    private String model;

    @JSONField(name = "netCarrier")
    private String netCarrier;

    @JSONField(name = "networkCountry")
    private String networkCountry;

    /**
     * Coded as an int; this class does not define what each number means, and an unset value is
     * written as 0.
     */
    @JSONField(name = "networkType")
    private int networkType;

    @JSONField(name = "osVersion")
    private String osVersion;

    @JSONField(name = "product")
    private String product;

    /**
     * Width and height are separate ints that both default to 0; nothing here ties their order to
     * screen orientation.
     */
    @JSONField(name = "resolutionWidth")
    private int resolutionWidth;

    @JSONField(name = "resolutionHeight")
    private int resolutionHeight;

    @JSONField(name = "sdkInt")
    private int sdkInt;

    @JSONField(name = "timezoneId")
    private String timezoneId;

    /**
     * Kept alongside timezoneId as a plain int; no conversion or unit check happens in this class.
     */
    @JSONField(name = "timezoneOffset")
    private int timezoneOffset;

    @JSONField(name = "userAgent")
    private String userAgent;

    @JSONField(name = "vendor")
    private String vendor;

    /**
     * Stored as an int, not a boolean, so the JSON carries a number; the setter accepts any value.
     */
    @JSONField(name = "rtl")
    private int rtl;

    public int getRtl() {
        return rtl;
    }

    public void setRtl(int rtl) {
        this.rtl = rtl;
    }

    public String getAndroidAdId() {
        return androidAdId;
    }

    public void setAndroidAdId(String androidAdId) {
        this.androidAdId = androidAdId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getConfigLanguage() {
        return configLanguage;
    }

    public void setConfigLanguage(String configLanguage) {
        this.configLanguage = configLanguage;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocalLanguage() {
        return localLanguage;
    }

    public void setLocalLanguage(String localLanguage) {
        this.localLanguage = localLanguage;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNetCarrier() {
        return netCarrier;
    }

    public void setNetCarrier(String netCarrier) {
        this.netCarrier = netCarrier;
    }

    public String getNetworkCountry() {
        return networkCountry;
    }

    public void setNetworkCountry(String networkCountry) {
        this.networkCountry = networkCountry;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public void setResolutionWidth(int resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public void setResolutionHeight(int resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public String toString() {
        // Unlike toJson, this string includes every field, even the null ones. Null strings print
        // inside quotes, so an unset imei reads imei='null', and unset numbers print as 0 or 0.0.
        return "AdDeviceInfo{" +
                "androidAdId='" + androidAdId + '\'' +
                ", androidId='" + androidId + '\'' +
                ", clientIP='" + clientIP + '\'' +
                ", configLanguage='" + configLanguage + '\'' +
                ", deviceCountry='" + deviceCountry + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", imei='" + imei + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", localLanguage='" + localLanguage + '\'' +
                ", mac='" + mac + '\'' +
                ", model='" + model + '\'' +
                ", netCarrier='" + netCarrier + '\'' +
                ", networkCountry='" + networkCountry + '\'' +
                ", networkType=" + networkType +
                ", osVersion='" + osVersion + '\'' +
                ", product='" + product + '\'' +
                ", resolutionWidth=" + resolutionWidth +
                ", resolutionHeight=" + resolutionHeight +
                ", sdkInt=" + sdkInt +
                ", timezoneId='" + timezoneId + '\'' +
                ", timezoneOffset=" + timezoneOffset +
                ", userAgent='" + userAgent + '\'' +
                ", vendor='" + vendor + '\'' +
                ", rtl=" + rtl +
                '}';
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
