/*
 * Holds a smaller set of device facts than AdDeviceInfo and names two of them differently: vendor
 * and model go out under the "deviceVendor" and "deviceModel" keys. Each of its JSON keys equals a
 * value in JSONConstants, for example JK_DEVICE_VENDOR. It is filled through setters that do no
 * checking and read back by toJson, which, unlike the other models' toJson, catches serialization
 * errors and returns null. The two int fields default to 0 and are always written, while null
 * strings are left out by fastjson's default.
 */
package com.dorvivia.clean.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

/**
 * 附加信息-设备信息
 */
public class DeviceInfo implements JSONConstants, EscapeProguard {

    @JSONField(name = "androidId")
    private String androidId;

    @JSONField(name = "deviceCountry")
    private String deviceCountry;

    @JSONField(name = "localLanguage")
    private String localLanguage;

    @JSONField(name = "networkCountry")
    private String networkCountry;

    @JSONField(name = "configLanguage")
    private String configLanguage;

    /**
     * Serialized as "deviceVendor", whereas AdDeviceInfo writes the same kind of value under
     * "vendor"; code that reads both payloads must know which model produced the JSON.
     */
    @JSONField(name = "deviceVendor")
    private String deviceVendor;

    /**
     * Serialized as "deviceModel"; the AdDeviceInfo counterpart uses the key "model".
     */
    @JSONField(name = "deviceModel")
    private String deviceModel;

    @JSONField(name = "fingerprint")
    private String fingerprint;

    @JSONField(name = "sdkInt")
    private int sdkInt;

    @JSONField(name = "imei")
    private String imei;

    @JSONField(name = "netCarrier")
    private String netCarrier;

    /**
     * An int code whose meaning is not defined here; an unset value is written as 0, the same as
     * sdkInt.
     */
    @JSONField(name = "networkType")
    private int networkType;

    @JSONField(name = "product")
    private String product;

    @JSONField(name = "mac")
    private String mac;

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public String getLocalLanguage() {
        return localLanguage;
    }

    public void setLocalLanguage(String localLanguage) {
        this.localLanguage = localLanguage;
    }

    public String getNetworkCountry() {
        return networkCountry;
    }

    public void setNetworkCountry(String networkCountry) {
        this.networkCountry = networkCountry;
    }

    public String getConfigLanguage() {
        return configLanguage;
    }

    public void setConfigLanguage(String configLanguage) {
        this.configLanguage = configLanguage;
    }

    public String getDeviceVendor() {
        return deviceVendor;
    }

    public void setDeviceVendor(String deviceVendor) {
        this.deviceVendor = deviceVendor;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNetCarrier() {
        return netCarrier;
    }

    public void setNetCarrier(String netCarrier) {
        this.netCarrier = netCarrier;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        // The labels here do not all match the JSON keys: deviceModel prints as model= and
        // deviceVendor as vendor=, which are AdDeviceInfo's names. Null strings print quoted, as
        // in imei='null', and the text is for logging only, not for parsing back.
        return "DeviceInfo{" +
                ", androidId='" + androidId + '\'' +
                ", configLanguage='" + configLanguage + '\'' +
                ", deviceCountry='" + deviceCountry + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", imei='" + imei + '\'' +
                ", localLanguage='" + localLanguage + '\'' +
                ", mac='" + mac + '\'' +
                ", model='" + deviceModel + '\'' +
                ", netCarrier='" + netCarrier + '\'' +
                ", networkCountry='" + networkCountry + '\'' +
                ", networkType=" + networkType +
                ", product='" + product + '\'' +
                ", sdkInt=" + sdkInt +
                ", vendor='" + deviceVendor + '\'' +
                '}';
    }

    /**
     * Any exception from fastjson is printed to standard error and the method falls through to
     * return null, so callers must check for null before sending or parsing the result.
     */
    public String toJson() {
        try {
            return JSON.toJSONString(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
