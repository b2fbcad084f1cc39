/*
 * Carries the battery settings of a notification policy: an integer level and a long
 * notifyInterval. Each is read from the JSON key of the same name and is zero when that key is
 * absent.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class Battery implements EscapeProguard {

    @JSONField(name = "level")
    private int level;

    @JSONField(name = "notifyInterval")
    private long notifyInterval;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getNotifyInterval() {
        return notifyInterval;
    }

    public void setNotifyInterval(long notifyInterval) {
        this.notifyInterval = notifyInterval;
    }
}
