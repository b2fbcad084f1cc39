/*
 * Gathers string keys for JSON payloads as interface constants, which are implicitly public static
 * final, so implementing classes such as AdClientInfo and DeviceInfo can use them unqualified.
 * Some values equal @JSONField names in the model classes, for example JK_PKG_NAME is "pkgName".
 * The rest name event, ad, click, resolver and error-code keys that none of these model classes
 * declare as fields.
 */
package com.dorvivia.clean.model;

public interface JSONConstants {
    String JK_DEVICE_COUNTRY = "deviceCountry";
    String JK_LOCAL_LANGUAGE = "localLanguage";
    String JK_NETWORK_COUNTRY = "networkCountry";
    String JK_CONFIG_LANGUAGE = "configLanguage";
    /**
     * These two values match DeviceInfo's keys; AdDeviceInfo uses "vendor" and "model" for the
     * same kind of data.
     */
    String JK_DEVICE_VENDOR = "deviceVendor";
    String JK_DEVICE_MODEL = "deviceModel";
    String JK_SDK_INT = "sdkInt";
    String JK_FINGERPRINT = "fingerprint";
    String JK_IMEI = "imei";
    String JK_NET_CARRIER = "netCarrier";
    String JK_MAC = "mac";
    String JK_NETWORK_TYPE = "networkType";
    String JK_ANDROID_ID = "androidId";
    String JK_PRODUCT = "product";
    String JK_CHANNEL = "channel";
    String JK_FILE_MD5 = "fileMD5";
    String JK_PKG_NAME = "pkgName";
    String JK_SIGNATURE_MD5 = "signatureMD5";
    String JK_VERSION_CODE = "versionCode";
    String JK_VERSION_NAME = "versionName";
    String JK_COL_ID = "colId";
    String JK_ROW_ID = "rowId";
    String JK_PAGE_ID = "pageId";
    String JK_AD_TYPE = "adType";
    String JK_TIME_STAMP = "timeStamp";
    String JK_APP_ID = "appId";
    String JK_APP_TYPE = "appType";
    String JK_EVENT_TYPE = "eventType";
    String JK_EVENT_TIME = "eventTime";
    String JK_TID = "tid";
    String JK_POLICY_ID = "policyId";
    String JK_FROM_PAGE_ID = "fromPageId";
    String JK_AD_EFFECTIVE = "effective";
    String JK_KEYWORD = "keyword";
    String JK_PAYOUT = "payout";
    String JK_AF_ERROR_CODE = "afErrCode";
    //AdMob related
    String JK_AD_MOB_UNIT_ID = "adMobUnitId";
    String JK_AD_CATEGORY = "category";
    String JK_AD_SOURCE = "adSource";
    String JK_AM_ERROR_CODE = "amErrCode";

    String JK_AD_CLICK_POSITION = "clickPos";

    String JK_CLICK_URL = "clickUrl";

    String JK_FB_PLACEMENT_ID = "fbPlacementId";

    /**
     * The constant's name and its value differ ("resolverResult"), so search by the value when
     * tracing this key in JSON.
     */
    String JK_RESOLVE_RESULT = "resolverResult";
    String JK_RESOLVE_STEPS = "steps";
    String JK_RESOLVE_REDIRECTION = "redirection";
    String JK_TIME_COST = "timeCost";
    String JK_TIME_IN_CACHE = "timeInCache";

    String JK_PORT_ID = "portId";

    String JK_FB_ERROR_CODE = "fbErrCode";
}
