/*
 * Top-level recycle state for one CleanTask: the overall figures inherited from BaseRecyInfo, the
 * requested clean types in order, and one summary per clean type and per junk type, looked up by
 * those enum keys.
 */
package com.dorvivia.clean.cleaner.recycle.model;

import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecyModel extends BaseRecyInfo {
    public List<CleanType> cleanTypes = new ArrayList();
    public Map<CleanType, CleanTypeRecyInfo> cleanTypeInfos = new HashMap();
    public Map<JunkType, JunkTypeRecyInfo> junkTypeInfos = new HashMap();

    /**
     * Empties the list and both maps; the per-type summaries inside them are dropped, not reset.
     */
    @Override
    public final void reset() {
        super.reset();
        this.cleanTypes.clear();
        this.cleanTypeInfos.clear();
        this.junkTypeInfos.clear();
    }

    @Override
    public final String toString() {
        return "RecyModel{allCleanTypeList=" + this.cleanTypes + ", cleanTypeRecyInfoMap=" + this.cleanTypeInfos + ", junkTypeRecyInfoMap=" + this.junkTypeInfos + "} " + super.toString();
    }
}
