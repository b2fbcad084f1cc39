/*
 * Top-level scan state. It inherits the overall counters and adds the ordered list of clean types
 * plus counter maps per clean type and per junk type. reset clears these collections in place
 * rather than replacing them. Any object still holding one of them sees it emptied too, such as
 * the cleanTypes list of an ExportTotalScanInfo built by ScanInfoExporter.
 */
package com.dorvivia.clean.cleaner.scan.model;

import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScanModel extends BaseScanInfo {

    //allCleanTypeList[清除项列表]
    public List<CleanType> allCleanTypeList = new ArrayList();
    //cleanTypeScanInfoMap[清除项map]
    public Map<CleanType, CleanTypeScanInfo> cleanTypeScanInfoMap = new HashMap();
    //junkTypeScanInfoMap[垃圾类型map]
    public Map<JunkType, JunkTypeScanInfo> junkTypeScanInfoMap = new HashMap();

    @Override
    public final void reset() {
        super.reset();

        allCleanTypeList.clear();
        cleanTypeScanInfoMap.clear();
        junkTypeScanInfoMap.clear();
    }

    @Override
    public final String toString() {
        return "ScanModel{" +
                "allCleanTypeList=" + allCleanTypeList +
                ", cleanTypeScanInfoMap=" + cleanTypeScanInfoMap +
                ", junkTypeScanInfoMap=" + junkTypeScanInfoMap +
                "} " + super.toString();
    }
}
