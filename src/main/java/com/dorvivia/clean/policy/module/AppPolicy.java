/*
 * Root policy object that fastjson fills from a JSON document. It holds sections for cleaning,
 * notifications and the lock screen, plus a list of per-page V200Policy entries. Callers read the
 * nested objects through getters and find a page's entry with getPlacementV200Policy. Keys missing
 * from the JSON keep the defaults: status 0, ttl 0, null sections and an empty page list.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

import java.util.Collections;
import java.util.List;

public class AppPolicy implements EscapeProguard {
    @JSONField(name = "status")
    private int status = 0;

    @JSONField(name = "ttl")
    private long ttl;

    @JSONField(name = "cleanManage")
    private CleanManage cleanManage;

    @JSONField(name = "notifyManage")
    private NotifyManage notifyManage;

    @JSONField(name = "lockScreen")
    private LockScreen lockScreen;

    /**
     * Read from the singular JSON key "v200Policy". It starts as an empty immutable list, so page
     * lookups work before any value is set.
     */
    @JSONField(name = "v200Policy")
    private List<V200Policy> v200Policies = Collections.emptyList();

    public NotifyManage getNotifyManage() {
        return notifyManage;
    }

    public void setNotifyManage(NotifyManage notifyManage) {
        this.notifyManage = notifyManage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public CleanManage getCleanManage() {
        return cleanManage;
    }

    public void setCleanManage(CleanManage cleanManage) {
        this.cleanManage = cleanManage;
    }

    /**
     * Prints only status, ttl, notifyManage and cleanManage, and leaves out lockScreen and the
     * page list.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("AppPolicy{");
        buf.append("status=").append(status);
        buf.append(", ttl=").append(ttl);
        buf.append(", notifyManage=").append(notifyManage);
        buf.append(", cleanManage=").append(cleanManage);
        buf.append('}');
        return buf.toString();
    }

    public LockScreen getLockScreen() {
        return lockScreen;
    }

    public void setLockScreen(LockScreen lockScreen) {
        this.lockScreen = lockScreen;
    }

    /**
     * Scans in list order and returns the first entry whose pageId matches, so with duplicate ids
     * the earlier entry wins. Returns null when nothing matches, and the loop throws if the list
     * was set to null.
     */
    public V200Policy getPlacementV200Policy(int pageId) {
        for (V200Policy p : v200Policies) {
            if (p.getPageId() == pageId) return p;
        }
        return null;
    }

    public List<V200Policy> getV200Policies() {
        return v200Policies;
    }

    public void setV200Policies(List<V200Policy> v200Policies) {
        this.v200Policies = v200Policies;
    }
}
