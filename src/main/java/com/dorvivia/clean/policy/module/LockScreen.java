/*
 * Holds the lock-screen section of AppPolicy, a single boolean read from "trackScreenOn" that
 * stays false when the key is missing.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class LockScreen implements EscapeProguard {
    @JSONField(name = "trackScreenOn")
    private boolean trackScreenOn;

    public boolean isTrackScreenOn() {
        return trackScreenOn;
    }

    public void setTrackScreenOn(boolean trackScreenOn) {
        this.trackScreenOn = trackScreenOn;
    }
}
