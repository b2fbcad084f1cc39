/*
 * Holds cleaning settings read from JSON: a safe-mode flag and two string lists under the keys
 * "whitePath" and "whiteSuffix". toString prints all three, with each list in its own format.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

import java.util.List;

public class CleanManage implements EscapeProguard {

    /**
     * Stays false when the JSON has no "safeMode" key.
     */
    @JSONField(name = "safeMode")
    private boolean safeMode = false;

    /**
     * Unlike the page list in AppPolicy, neither list has a default. Both stay null when their
     * keys are absent, so callers must check for null before iterating.
     */
    @JSONField(name = "whitePath")
    private List<String> whitePathList;

    @JSONField(name = "whiteSuffix")
    private List<String> whiteSuffixList;

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode;
    }

    public boolean isSafeMode() {
        return safeMode;
    }

    public List<String> getWhiteSuffixList() {
        return whiteSuffixList;
    }

    public void setWhiteSuffixList(List<String> whiteSuffixList) {
        this.whiteSuffixList = whiteSuffixList;
    }

    public List<String> getWhitePathList() {
        return whitePathList;
    }

    public void setWhitePathList(List<String> whitePathList) {
        this.whitePathList = whitePathList;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("CleanManage{");
        buf.append("safeMode=").append(safeMode);
        buf.append(", whitePathList=").append(whitePathList);
        buf.append(", whiteSuffixList=").append(whiteSuffixList);
        buf.append('}');
        return buf.toString();
    }
}
