/*
 * Adds a scanned junk item's files to the ignore database and removes them again, grouped by
 * package name and group name. Adding finds or creates the group, stores one IgnoreItem per
 * exported path, then calls JunkStatusChecker.clearScanTime for every junk type involved. Removing
 * deletes the item's types from the group, drops the group once it has no paths left, and clears
 * the same scan times.
 */
package com.dorvivia.clean.cleaner.ignore;

import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;
import com.dorvivia.clean.cleaner.scan.model.export.ExportJunkInfo;
import com.dorvivia.clean.cleaner.scan.optimize.JunkStatusChecker;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IgnoreManager {

    public static void addToIgnoreList(JunkItem junkItem) {
        // A group is keyed by the item's package name and group name, so repeated adds for the
        // same pair reuse one group.
        IgnoreRecord record = IgnoreDao.findIgnoreGroup(junkItem.exportInfo.packageName, junkItem.exportInfo.groupName);

        long groupId;
        if (record == null) {
            IgnoreRecord ignoreRecord = new IgnoreRecord();
            ignoreRecord.title = junkItem.tag;
            // The package name goes into iconPath; the list screen uses it for both the app label
            // and the icon.
            ignoreRecord.iconPath = junkItem.exportInfo.packageName;
            ignoreRecord.path = junkItem.exportInfo.groupName;
            ignoreRecord.displayName = junkItem.exportInfo.appName;
            groupId = IgnoreDao.insertIgnoreGroup(ignoreRecord);
        } else {
            // An existing group only has its title refreshed; its other fields keep their first
            // values.
            record.title = junkItem.tag;
            IgnoreDao.updateIgnoreGroup(record);
            groupId = record.id;
        }

        List<IgnoreItem> ignoreItems = new ArrayList<>();
        // Stores one row per path per type: two types with three paths each give six IgnoreItem
        // rows, all under groupId.
        for (Map.Entry<JunkType, List<ExportJunkInfo>> entry : junkItem.exportInfo.junkInfosByType.entrySet()) {
            for (ExportJunkInfo exportJunkInfo : entry.getValue()) {
                IgnoreItem ignoreItem = new IgnoreItem();
                ignoreItem.path = exportJunkInfo.path;
                ignoreItem.groupId = groupId;
                ignoreItem.junkType = entry.getKey();
                ignoreItems.add(ignoreItem);
            }

        }
        IgnoreDao.insertIgnoreFiles(ignoreItems);

        for (Map.Entry<JunkType, List<ExportJunkInfo>> entry : junkItem.exportInfo.junkInfosByType.entrySet()) {
            JunkStatusChecker.clearScanTime(entry.getKey());
        }
    }

    public static void removeFromIgnoreList(JunkItem junkItem) {
        IgnoreRecord record = IgnoreDao.findIgnoreGroup(junkItem.exportInfo.packageName, junkItem.exportInfo.groupName);
        if (record != null) {
            // Only files of the item's junk types are removed; other types ignored in the same
            // group stay.
            IgnoreDao.deleteIgnoreFilesByType(record.id, junkItem.exportInfo.junkInfosByType.keySet().toArray(new JunkType[]{}));
            Set<String> paths = IgnoreDao.getIgnoreFilePaths(record.id);
            if (paths.size() == 0) {
                IgnoreDao.deleteIgnoreGroup(record.id);
            }
        }
        for (Map.Entry<JunkType, List<ExportJunkInfo>> entry : junkItem.exportInfo.junkInfosByType.entrySet()) {
            JunkStatusChecker.clearScanTime(entry.getKey());
        }
    }

}
