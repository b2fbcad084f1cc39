/*
 * Request payload that fastjson writes as a JSON object with clientInfo and deviceInfo keys;
 * PolicyManager fills both fields.
 */
package com.dorvivia.clean.policy.remote;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.model.AdClientInfo;
import com.dorvivia.clean.model.DeviceInfo;

public final class PolicyRequestBody {
    @JSONField(name = "clientInfo")
    public AdClientInfo clientInfo;

    @JSONField(name = "deviceInfo")
    public DeviceInfo deviceInfo;
}
