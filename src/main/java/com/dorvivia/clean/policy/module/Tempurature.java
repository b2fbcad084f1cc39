/*
 * Holds temperature settings from the "tempurature" key of NotifyManage: a float overHigh and a
 * long notifyInterval, both zero when their JSON keys are absent.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class Tempurature implements EscapeProguard {

    /**
     * Among these policy classes, only this section stores its threshold as a float.
     */
    @JSONField(name = "overHigh")
    private float overHigh;

    @JSONField(name = "notifyInterval")
    private long notifyInterval;

    public long getNotifyInterval() {
        return notifyInterval;
    }

    public void setNotifyInterval(long notifyInterval) {
        this.notifyInterval = notifyInterval;
    }

    public float getOverHigh() {
        return overHigh;
    }

    public void setOverHigh(float overHigh) {
        this.overHigh = overHigh;
    }
}
