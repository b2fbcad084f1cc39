/*
 * Deletes file-based junk for one junk type. recycleItems loads the type's ignored paths, then
 * deletes the file or directory tree at each junk entry's path and adds the entry's size to the
 * recycled totals. It stops early when canceled. deleteTree walks directories depth-first and
 * keeps whitelisted or ignored paths. It removes a directory only when every child was removed.
 * Files that refuse deletion are queued in JunkFileDeleter's per-type map for a later retry, and
 * deleteTree still reports them as removed.
 */
package com.dorvivia.clean.cleaner.item;

import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.JunkInfo;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.recycle.delete.JunkFileDeleter;
import com.dorvivia.clean.cleaner.recycle.model.RecyModel;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;
import com.dorvivia.clean.cleaner.scan.optimize.JunkStatusChecker;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.cleaner.scanutil.CleanWhitelist;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class FileJunkRecycleTask extends JunkRecycleTask {
    protected Set<String> ignoredPaths = new HashSet();

    public FileJunkRecycleTask(JunkType junkType, RecyModel session) {
        super(junkType, session);
    }

    @Override
    protected final void recycleItems() {
        // Reloaded on every run, so ignore-list changes made after construction take effect.
        this.ignoredPaths = IgnoreDao.getIgnoreFilePathsByType(this.junkType);
        for (JunkInfo junk : this.junkTypeState.junkItems.values()) {
            try {
                if (this.canceled) {
                    return;
                }
                // The rate limiter throttles ItemRecyStart, so not every item produces a progress
                // event.
                if (this.progress.tryAcquire()) {
                    CleanMessage.ItemRecyStart.post(this.taskId, this.scene);
                }
                recycle(new File(junk.content), true, this.ignoredPaths, this.junkType);
                // The entry's full recorded size is counted whatever recycle returned, including
                // paths kept by the whitelist or ignore list.
                trimTo(junk.size);
            } catch (Exception e) {
                (new String[1])[0] = "垃圾回收失败，信息：" + junk;
            } finally {
                // Runs for every entry, including failed ones and the canceled return above, so
                // counters advance once per visited item.
                resetCounters();
                // Whenever the type still has entries, its stored scan time is cleared, once per
                // iteration.
                if (CleanUtils.isNotEmptyCollection(this.junkTypeState.junkItems.values())) {
                    JunkStatusChecker.clearScanTime(this.junkType);
                }
            }
        }
    }

    /**
     * A path that no longer exists counts as recycled.
     */
    public static final boolean recycle(File file, boolean checkWhiteList, Set<String> ignoreList, JunkType junkType) {
        if (file.exists()) {
            return deleteTree(file, checkWhiteList, ignoreList, junkType);
        }
        return true;
    }

    private static boolean deleteTree(File file, boolean checkWhiteList, Set<String> ignoreList, JunkType junkType) {
        boolean success;
        if (file == null) {
            return true;
        }
        String absPath = file.getAbsolutePath();
        if (file.isDirectory()) {
            // Whitelist checks apply only when checkWhiteList is true; the ignore list applies
            // whenever one is given.
            if (checkWhiteList && CleanWhitelist.getWhitePaths().contains(absPath)) {
                return false;
            }
            if (ignoreList != null && ignoreList.contains(absPath)) {
                new StringBuilder("目录").append(absPath).append("其路径在忽略名单中，不会被删除");
                return false;
            }
            File[] files = file.listFiles();
            // listFiles yields null for unreadable directories; that case is treated like an empty
            // one, so the directory itself is deleted.
            if (files == null || files.length <= 0) {
                success = true;
            } else {
                boolean allChildrenDeleted = true;
                for (File child : files) {
                    // The recursive call comes first in the condition, so every child is still
                    // visited after a failure. For example, with children a (kept) and b
                    // (deletable), b is removed and the directory is kept.
                    if (!deleteTree(child, checkWhiteList, ignoreList, junkType) || !allChildrenDeleted) {
                        allChildrenDeleted = false;
                    }
                }
                success = allChildrenDeleted;
            }
            if (success) {
                // The directory's own delete result is not checked; once all children succeeded it
                // is reported as removed.
                file.delete();
                return success;
            }
            return success;
        } else if (checkWhiteList && CleanWhitelist.getWhiteSuffixes().contains(CleanUtils.getFileExtension(file))) {
            return false;
        } else if (checkWhiteList && CleanWhitelist.getWhitePaths().contains(absPath)) {
            return false;
        } else {
            if (ignoreList != null && ignoreList.contains(absPath)) {
                new StringBuilder("文件").append(file.getAbsolutePath()).append("其路径在忽略名单中，不会被删除");
                return false;
            } else if (file.delete()) {
                return true;
            } else {
                // The shared per-type map and set are created lazily. Returning true lets the
                // parent directory still attempt its own delete.
                JunkFileDeleter deleter = JunkFileDeleter.getInstance();
                if (deleter.junkFilesByType == null) {
                    deleter.junkFilesByType = new HashMap<>();
                }
                if (!deleter.junkFilesByType.containsKey(junkType)) {
                    deleter.junkFilesByType.put(junkType, new HashSet<>());
                }
                deleter.junkFilesByType.get(junkType).add(absPath);
                return true;
            }
        }
    }
}
