/*
 * Groups the notification settings of AppPolicy, one object per JSON key: memory, junk,
 * tempurature, battery, smartLock and notificationCenter. Each getter returns null when its key is
 * missing, so callers check for null before reading nested values such as getMemory().getHuge().
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class NotifyManage implements EscapeProguard {

    @JSONField(name = "memory")
    private Memory memory;

    @JSONField(name = "junk")
    private Junk junk;

    /**
     * The annotation fixes the key, so the Java field can be renamed freely. Changing the
     * "tempurature" string, however, stops data that uses this spelling from mapping onto the
     * field.
     */
    @JSONField(name = "tempurature")
    private Tempurature tempurature;

    @JSONField(name = "battery")
    private Battery battery;

    @JSONField(name = "smartLock")
    private SmartLock smartLock;

    @JSONField(name = "notificationCenter")
    private NotificationCenter notificationCenter;

    public Memory getMemory() {
        return memory;
    }

    public void setMemory(Memory memory) {
        this.memory = memory;
    }

    public Junk getJunk() {
        return junk;
    }

    public void setJunk(Junk junk) {
        this.junk = junk;
    }

    public Tempurature getTempurature() {
        return tempurature;
    }

    public void setTempurature(Tempurature tempurature) {
        this.tempurature = tempurature;
    }

    public Battery getBattery() {
        return battery;
    }

    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    public SmartLock getSmartLock() {
        return smartLock;
    }

    public void setSmartLock(SmartLock smartLock) {
        this.smartLock = smartLock;
    }

    public NotificationCenter getNotificationCenter() {
        return notificationCenter;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
