/*
 * Holds the memory threshold under the "tiny" key of Memory. It uses the same three keys as Huge,
 * integer runApps and usage plus a long notifyInterval, all zero when missing.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class Tiny implements EscapeProguard {

    @JSONField(name = "runApps")
    private int runApps;

    @JSONField(name = "usage")
    private int usage;

    @JSONField(name = "notifyInterval")
    private long notifyInterval;

    public long getNotifyInterval() {
        return notifyInterval;
    }

    public void setNotifyInterval(long notifyInterval) {
        this.notifyInterval = notifyInterval;
    }

    public int getRunApps() {
        return runApps;
    }

    public void setRunApps(int runApps) {
        this.runApps = runApps;
    }

    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }
}
