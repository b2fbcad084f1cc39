/*
 * Concrete encrypted request that asks the server for offers. The constructor stores the ad
 * package name, label, extra info and query type. buildRequestMessage later combines them with app
 * settings from SettingsManager and device details from AppConfig into a QueryOfferReqMsg. Because
 * the superclass calls buildRequestMessage from getBody, these values are read when the body is
 * produced, not when the request is created. Replies are parsed into QueryOfferRespMsg.
 */
package com.taltevel.ads.internal.request.proto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taltevel.ads.AdSdk;
import com.taltevel.ads.internal.request.proto.msg.AppInfoMsg;
import com.taltevel.ads.internal.request.proto.msg.DeviceInfoMsg;
import com.taltevel.ads.internal.request.proto.msg.QueryOfferReqMsg;
import com.taltevel.ads.internal.request.proto.msg.QueryOfferRespMsg;
import com.taltevel.ads.internal.request.proto.msg.SdkInfoMsg;
import com.taltevel.ads.internal.utils.AppConfig;
import com.taltevel.ads.internal.utils.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.android.volley.Response;

public final class QueryOfferRequest extends EncryptedProtoRequest{

    /**
     * Extends the raw superclass, so the return type is MessageNano. The listener still receives a
     * QueryOfferRespMsg, because that is the object merged here.
     */
    @Override
    protected final MessageNano parseFrom(byte[] data) throws InvalidProtocolBufferNanoException{
        return MessageNano.mergeFrom(new QueryOfferRespMsg(), data);
    }
    @Override
    protected final MessageNano buildRequestMessage() {
        Log.d("QueryOfferRequest", "QueryOfferReq buildRequestMessage start");
        QueryOfferReqMsg msg = new QueryOfferReqMsg();

        final AppInfoMsg appInfoMsg = new AppInfoMsg();
        SettingsManager settings = SettingsManager.getInstance();
        appInfoMsg.setVersionCode(String.valueOf(settings.getAppSettings().versionCode));
        // The app info's debug, Google Play, rooted, emulator and proxy flags are sent as fixed
        // false values, not read from settings.
        appInfoMsg.setDebug(false);
        appInfoMsg.setHandyComp(settings.getAppSettings().handyComp);
        appInfoMsg.setHardcode(settings.getAppSettings().hardcode);
        appInfoMsg.setPackageName(settings.getAppSettings().packageName);
        appInfoMsg.setSignMd5(settings.getAppSettings().signMd5);
        appInfoMsg.setInstaller(settings.getAppSettings().installer);
        appInfoMsg.setVersionName(settings.getAppSettings().versionName);
        appInfoMsg.setFromGooglePlay(false);
        appInfoMsg.setRooted(false);
        appInfoMsg.setEmulator(false);
        appInfoMsg.setProxy(false);
        appInfoMsg.setAppId(settings.getAppSettings().appId);
        // The media id is sent as the same value as the app id.
        appInfoMsg.setMediaId(settings.getAppSettings().appId);
        final String channel=AdSdk.getChannelCode();
        // A null or empty channel code is sent as an empty string.
        appInfoMsg.setChannel(TextUtils.isEmpty(channel)?"":channel);
        appInfoMsg.setCid("");

        appInfoMsg.setGhMd5("");
        appInfoMsg.setRmMd5("");
        msg.setAppInfo(appInfoMsg);


        AppConfig appConfig=AppConfig.getInstance();
        // load is called before the device fields are read, and again for the SDK info below.
        appConfig.load();

        final DeviceInfoMsg deviceInfoMsg = new DeviceInfoMsg();
        deviceInfoMsg.setDeviceId(appConfig.getDeviceInfo().deviceId);
        deviceInfoMsg.setSubscriberId(appConfig.getDeviceInfo().subscriberId);
        deviceInfoMsg.setOsName(appConfig.getDeviceInfo().osName);

        deviceInfoMsg.setCpuAbi(appConfig.getDeviceInfo().cpuAbi);
        deviceInfoMsg.setLocale(appConfig.getDeviceInfo().locale);
        deviceInfoMsg.setCountry(appConfig.getDeviceInfo().country);

        deviceInfoMsg.setResolution(appConfig.getDeviceInfo().resolution);
        // Raw data is sent as an empty array.
        deviceInfoMsg.setRawData(new byte[0]);

        deviceInfoMsg.setFingerprint(appConfig.getDeviceInfo().fingerprint);

        deviceInfoMsg.setConnectionType(appConfig.getDeviceInfo().connectionType);
        deviceInfoMsg.setOsName(appConfig.getDeviceInfo().osName);
        // Here rooted comes from the loaded device info, unlike the fixed false in the app info.
        deviceInfoMsg.setRooted(appConfig.getDeviceInfo().rooted);
        deviceInfoMsg.setModel(appConfig.getDeviceInfo().model);
        deviceInfoMsg.setProduct(appConfig.getDeviceInfo().product);


        deviceInfoMsg.setManufacturer(appConfig.getDeviceInfo().manufacturer);

        deviceInfoMsg.setScreenWidth(appConfig.getDeviceInfo().screenWidth);
        deviceInfoMsg.setScreenHeight(appConfig.getDeviceInfo().screenHeight);
        deviceInfoMsg.setSdkInt(appConfig.getDeviceInfo().sdkInt);
        deviceInfoMsg.setOsVersion(appConfig.getDeviceInfo().osVersion);
        deviceInfoMsg.setUserAgent(appConfig.getDeviceInfo().userAgent);
        deviceInfoMsg.setLanguage(appConfig.getDeviceInfo().language);
        deviceInfoMsg.setNetworkType(appConfig.getDeviceInfo().networkType);
        deviceInfoMsg.setNetworkCountryIso(appConfig.getDeviceInfo().networkCountryIso);
        deviceInfoMsg.setOperatorName(appConfig.getDeviceInfo().operatorName);
        // The offset is widened to long for the message field.
        deviceInfoMsg.setTimeZoneOffset((long) appConfig.getDeviceInfo().timeZoneOffset);
        deviceInfoMsg.setTimeZoneId(appConfig.getDeviceInfo().timeZoneId);
        // The int casts truncate toward zero: a longitude of -122.8 becomes -122 and a latitude of
        // 37.9 becomes 37. The exact values are also sent below.
        deviceInfoMsg.setRoundedLongitude((int) appConfig.getDeviceInfo().longitude);
        deviceInfoMsg.setRoundedLatitude((int) appConfig.getDeviceInfo().latitude);
        deviceInfoMsg.setMacAddress(appConfig.getDeviceInfo().macAddress);

        deviceInfoMsg.setCarrier(appConfig.getDeviceInfo().carrier);
        deviceInfoMsg.setLatitude(appConfig.getDeviceInfo().latitude);
        deviceInfoMsg.setLongitude(appConfig.getDeviceInfo().longitude);
        // Region repeats the device country.
        deviceInfoMsg.setRegion(appConfig.getDeviceInfo().country);
        deviceInfoMsg.setEmulator(false);


        msg.setDeviceInfo(deviceInfoMsg);


        AppConfig appConfig2=AppConfig.getInstance();
        appConfig2.load();

        // The SDK info repeats a few device fields, taken from the second AppConfig load.
        final SdkInfoMsg sdkInfoMsg = new SdkInfoMsg();
        sdkInfoMsg.setSubscriberId(appConfig2.getDeviceInfo().subscriberId);

        sdkInfoMsg.setDeviceId(appConfig2.getDeviceInfo().deviceId);
        sdkInfoMsg.setConnectionType(appConfig2.getDeviceInfo().connectionType);
        sdkInfoMsg.setOsName(appConfig2.getDeviceInfo().osName);
        sdkInfoMsg.setMacAddress(appConfig2.getDeviceInfo().macAddress);

        sdkInfoMsg.setResolution(appConfig2.getDeviceInfo().resolution);
        msg.setSdkInfo(sdkInfoMsg);

        msg.setExtraInfo(extraInfo);


        // Each list holds at most one entry, added by the constructor when its argument is not
        // null. Each entry is also written to the debug log.
        for (final String pkgName : adPkgNames) {
            msg.addAdPkgName(pkgName);
            Log.d("QueryOfferRequest", "addAdPkgNames "+ pkgName);
        }
        for (final String pkgLabel : adPkgLabels) {
            msg.addAdPkgLabel(pkgLabel);
            Log.d("QueryOfferRequest", "addAdPkgLabels "+ pkgLabel);
        }
        // queryType is passed through unchanged from the constructor.
        msg.setQueryType(this.queryType);
        Log.d("QueryOfferRequest", "QueryOfferReq buildRequestMessage end");
        return msg;
    }

    /**
     * Filled only by the constructor; buildRequestMessage copies them into repeated message
     * fields.
     */
    private List<String> adPkgNames = new ArrayList<String>();
    private List<String> adPkgLabels = new ArrayList<String>();
    private String extraInfo = "";
    private int queryType;

    /**
     * A null package name, label or extra info is skipped, leaving that list empty or extraInfo as
     * an empty string. The context is kept in appContext as well as passed to the superclass.
     */
    public QueryOfferRequest(Context context, String adPkg, String adPkgLabel, String extraInfo, int queryType, String url, Response.Listener<QueryOfferRespMsg>  listener,Response.ErrorListener errListener){
        super(context,url,listener,errListener);
        this.appContext=context;
        if (null != adPkg) {
            this.adPkgNames.add(adPkg);
        }
        if (null != adPkgLabel) {
            this.adPkgLabels.add(adPkgLabel);
        }
        if (null != extraInfo) {
            this.extraInfo = extraInfo;
        }
        this.queryType = queryType;
    }

    private Context appContext;
}
