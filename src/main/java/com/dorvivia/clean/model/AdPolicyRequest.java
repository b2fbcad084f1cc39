/*
 * Bundles one AdDeviceInfo and one AdClientInfo so that fastjson writes them as nested objects
 * under "deviceInfo" and "clientInfo". Either may be null, and each setter keeps the given
 * reference, so later changes to that object show in the request.
 */
package com.dorvivia.clean.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class AdPolicyRequest implements EscapeProguard {

    @JSONField(name = "deviceInfo")
    AdDeviceInfo deviceInfo;

    @JSONField(name = "clientInfo")
    AdClientInfo clientInfo;

    public AdDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(AdDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public AdClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(AdClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
