/*
 * Recycle figures for one junk type, plus the items to recycle keyed by integer id. CleanTask may
 * point junkItems at a scan model's own map, so reset's clear would then empty that shared map
 * too.
 */
package com.dorvivia.clean.cleaner.recycle.model;

import com.dorvivia.clean.cleaner.JunkInfo;
import com.dorvivia.clean.cleaner.JunkType;

import java.util.HashMap;
import java.util.Map;

public final class JunkTypeRecyInfo extends BaseRecyInfo {
    public JunkType junkType = null;
    public Map<Integer, JunkInfo> junkItems = new HashMap();

    @Override
    public final void reset() {
        super.reset();
        this.junkType = null;
        this.junkItems.clear();
    }

    @Override
    public final String toString() {
        return "JunkTypeRecyInfo{junkType=" + this.junkType + "} " + super.toString();
    }
}
