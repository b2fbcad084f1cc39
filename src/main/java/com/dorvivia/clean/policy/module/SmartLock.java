/*
 * Holds smart-lock settings read from JSON: three long values under "notifyInterval", "page" and
 * "dilog", plus the boolean "onlyShowLockScreenWhenCharging". The numbers default to zero and the
 * flag to false when their keys are missing.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class SmartLock implements EscapeProguard {

    @JSONField(name = "notifyInterval")
    private long notifyInterval;

    @JSONField(name = "page")
    private long page;

    /**
     * The key is spelled "dilog" in the JSON, so the annotation string must stay as it is for
     * existing data to map onto this field.
     */
    @JSONField(name = "dilog")
    private long dilog;

    @JSONField(name = "onlyShowLockScreenWhenCharging")
    private boolean onlyShowLockScreenWhenCharging;

    public long getNotifyInterval() {
        return notifyInterval;
    }

    public void setNotifyInterval(long notifyInterval) {
        this.notifyInterval = notifyInterval;
    }

    public long getDilog() {
        return dilog;
    }

    public void setDilog(long dilog) {
        this.dilog = dilog;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public boolean isOnlyShowLockScreenWhenCharging() {
        return onlyShowLockScreenWhenCharging;
    }

    public void setOnlyShowLockScreenWhenCharging(boolean onlyShowLockScreenWhenCharging) {
        this.onlyShowLockScreenWhenCharging = onlyShowLockScreenWhenCharging;
    }
}
