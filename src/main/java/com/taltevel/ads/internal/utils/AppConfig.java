/*
 * Holds a DeviceInfo snapshot that load replaces whole from the current app context, adding
 * carrier and resolution text. Until load succeeds, getDeviceInfo gives an empty DeviceInfo.
 */
package com.taltevel.ads.internal.utils;

import com.taltevel.ads.AdSdk;
import com.taltevel.ads.internal.model.DeviceInfo;
import com.taltevel.ads.internal.request.RequestInfoFactory;

/**
 * The device facts, read again on each load.
 */
public final class AppConfig {
    private static final AppConfig instance = new AppConfig();
    /**
     * volatile, so a snapshot swapped in by load on one thread is seen by readers on others.
     */
    private volatile DeviceInfo deviceInfo = new DeviceInfo();

    public static AppConfig getInstance() {
        return instance;
    }

    public void load() {
        if (AdSdk.getAppContext() == null) {
            return;
        }
        DeviceInfo info = RequestInfoFactory.buildDeviceInfo(AdSdk.getAppContext());
        info.carrier = info.operatorName;
        // For example, width 1080 and height 1920 give "1080x1920".
        info.resolution = info.screenWidth + "x" + info.screenHeight;
        deviceInfo = info;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
