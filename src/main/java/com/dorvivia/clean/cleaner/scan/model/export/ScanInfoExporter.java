/*
 * Turns a live ScanModel into Parcelable export objects. buildCleanTypeExport collects the
 * JunkTypeScanInfo of each junk type that belongs to a clean type. It then loads app details for
 * every app id those entries mention in one CacheDatabase call. Finally it merges the entries into
 * groups keyed by app id, or by description when there is no app id. buildTotalExport copies only
 * the overall size and the size of each clean type. Neither method modifies the model.
 */
package com.dorvivia.clean.cleaner.scan.model.export;

import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkInfo;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.db.AppEntry;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;
import com.dorvivia.clean.cleaner.scan.model.CleanTypeScanInfo;
import com.dorvivia.clean.cleaner.scan.model.JunkTypeScanInfo;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ScanInfoExporter {

    /**
     * Expects scanModel to already hold entries for cleanType and for each of its junk types.
     */
    public static ExportCleanTypeScanInfo buildCleanTypeExport(CleanType cleanType, ScanModel scanModel) {
        ExportCleanTypeScanInfo cleanTypeExportScanInfo = new ExportCleanTypeScanInfo();
        cleanTypeExportScanInfo.cleanType = cleanType;
        cleanTypeExportScanInfo.foundTotalSize = scanModel.cleanTypeScanInfoMap.get(cleanType).foundTotalSize;

        //query app entries
        List<JunkTypeScanInfo> names = new ArrayList<>();
        for (JunkType junkType : cleanType.junkTypes) {
            names.add(scanModel.junkTypeScanInfoMap.get(junkType));
        }
        Map<String, AppEntry> appInfos = queryAppInfos(names);

        //build junkinfos
        Map<String, ExportGroupJunkInfo> resultMap = new HashMap<>();
        for (JunkTypeScanInfo info : CleanUtils.nullToEmpty(names)) {
            JunkType type = info.junkType;
            for (JunkInfo junkInfo : info.groupInfoMap.values()) {
                // Entries that share an app id merge across junk types: app id "a" found under two
                // types with sizes 100 and 50 yields one group with two type lists and totalSize
                // 150. Entries without an app id are grouped by description instead.
                String key = junkInfo.appId != null ? junkInfo.appId : junkInfo.description;
                if (!resultMap.containsKey(key)) {
                    ExportGroupJunkInfo exportGroupJunkInfo = new ExportGroupJunkInfo();
                    // 根据app id 获取app信息
                    AppEntry appEntry = appInfos.get(junkInfo.appId);
                    if (appEntry != null) {
                        exportGroupJunkInfo.packageName = appEntry.packageName;
                        exportGroupJunkInfo.appName = appEntry.name;
                    }
                    // The group name comes from the entry that created the group; later entries
                    // with the same key do not change it.
                    exportGroupJunkInfo.groupName = junkInfo.description;
                    resultMap.put(key, exportGroupJunkInfo);
                }
                ExportGroupJunkInfo exportGroupJunkInfo = resultMap.get(key);
                if (exportGroupJunkInfo.junkInfosByType.get(type) == null) {
                    exportGroupJunkInfo.junkInfosByType.put(type, new ArrayList<ExportJunkInfo>());
                }
                ExportJunkInfo exportJunkInfo = new ExportJunkInfo();
                exportJunkInfo.id = junkInfo.id;
                exportJunkInfo.path = junkInfo.content;
                exportJunkInfo.size = junkInfo.size;
                exportGroupJunkInfo.junkInfosByType.get(type).add(exportJunkInfo);
                exportGroupJunkInfo.totalSize += junkInfo.size;
            }
        }
        // Group order follows HashMap iteration, so it is unspecified.
        cleanTypeExportScanInfo.groupJunkInfos = new ArrayList<>(resultMap.values());

        return cleanTypeExportScanInfo;
    }

    /**
     * Collects the distinct non-null app ids first, so the app table is queried once per export
     * rather than once per entry.
     */
    private static Map<String, AppEntry> queryAppInfos(List<JunkTypeScanInfo> infos) {
        Set<String> appIds = new HashSet<>();
        for (JunkTypeScanInfo typeInfo : CleanUtils.nullToEmpty(infos)) {
            for (JunkInfo item : typeInfo.groupInfoMap.values()) {
                if (item.appId != null)
                    appIds.add(item.appId);
            }
        }

        return CacheDatabase.loadAppEntriesById(appIds.toArray(new String[0]));
    }

    public static ExportTotalScanInfo buildTotalExport(ScanModel scanModel) {
        ExportTotalScanInfo totalScanInfo = new ExportTotalScanInfo();
        totalScanInfo.totalSize = scanModel.foundTotalSize;
        // Shares the model's list rather than copying it, so ScanModel.reset also clears this
        // export's cleanTypes.
        totalScanInfo.cleanTypes = scanModel.allCleanTypeList;
        // Each CleanTypeScanInfo contributes its own found size under its cleanType; a second info
        // with the same cleanType overwrites the first.
        for (CleanTypeScanInfo info : scanModel.cleanTypeScanInfoMap.values()) {
            totalScanInfo.sizeByCleanType.put(info.cleanType, info.foundTotalSize);
        }
        return totalScanInfo;
    }
}
