/*
 * Holds junk settings from the "junk" key of NotifyManage: a long junkSize and a long
 * notifyInterval. Each is read from the JSON key of the same name and is zero if absent.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class Junk implements EscapeProguard {

    @JSONField(name = "junkSize")
    private long junkSize;

    @JSONField(name = "notifyInterval")
    private long notifyInterval;

    public long getJunkSize() {
        return junkSize;
    }

    public void setJunkSize(long junkSize) {
        this.junkSize = junkSize;
    }

    public long getNotifyInterval() {
        return notifyInterval;
    }

    public void setNotifyInterval(long notifyInterval) {
        this.notifyInterval = notifyInterval;
    }
}
