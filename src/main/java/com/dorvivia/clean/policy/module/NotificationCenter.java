/*
 * Holds a single long notifyInterval for the "notificationCenter" section of NotifyManage, left at
 * zero when the JSON omits it.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class NotificationCenter implements EscapeProguard {
    @JSONField(name = "notifyInterval")
    private long notifyInterval;

    public long getNotifyInterval() {
        return notifyInterval;
    }

    public void setNotifyInterval(long notifyInterval) {
        this.notifyInterval = notifyInterval;
    }
}
