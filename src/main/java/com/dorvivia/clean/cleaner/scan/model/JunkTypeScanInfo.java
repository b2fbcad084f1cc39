/*
 * Scan counters for one JunkType together with the JunkInfo entries found for it, keyed by an
 * integer. reset empties the map in place, so any code holding the same map sees it cleared.
 */
package com.dorvivia.clean.cleaner.scan.model;

import com.dorvivia.clean.cleaner.JunkInfo;
import com.dorvivia.clean.cleaner.JunkType;

import java.util.HashMap;
import java.util.Map;

public final class JunkTypeScanInfo extends BaseScanInfo {
    public JunkType junkType = null;
    public Map<Integer, JunkInfo> groupInfoMap = new HashMap();

    @Override
    public final void reset() {
        super.reset();
        junkType = null;
        groupInfoMap.clear();
    }

    @Override
    public final String toString() {
        return "JunkTypeScanInfo{" +
                "junkType=" + junkType +
                "} " + super.toString();
    }
}
