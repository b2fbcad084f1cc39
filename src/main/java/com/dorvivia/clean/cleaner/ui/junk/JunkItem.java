/*
 * Builds one row of the junk list, either from a size, a label and a package name or from a scan
 * export record. Both constructors format the size into sizeText and try to attach a PackageInfo.
 * For archive files that info is parsed from the file itself instead of being looked up among
 * installed packages.
 */
package com.dorvivia.clean.cleaner.ui.junk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.scan.model.export.ExportGroupJunkInfo;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.DisplayUtils;

public final class JunkItem {
    public long size;
    public ExportGroupJunkInfo exportInfo;
    public boolean selected;
    public boolean isArchive;
    public String label;
    public String packageName;
    public int state;
    public String tag;
    public String sizeText;
    public PackageInfo packageInfo;

    /**
     * Items made here start selected; packageInfo stays null when no package name is given.
     */
    public JunkItem(long size, String label, String packageName) {
        this.state = ItemState.Normal;
        this.tag = null;
        this.size = size;
        this.selected = true;
        this.label = label;
        this.packageName = packageName;
        this.isArchive = false;
        this.sizeText = DisplayUtils.formatSize(size);
        if (this.packageName != null) {
            this.packageInfo = AppUtils.getPackageInfo(App.getInstance(), this.packageName, 0);
        }

    }

    /**
     * The label falls back from the installed app's label to the export's appName, then its
     * groupName, and stays empty if none is set. Selection starts from isSystemJunk.
     */
    public JunkItem(ExportGroupJunkInfo info, boolean isSystemJunk, boolean isArchiveFile) {
        this.state = ItemState.Normal;
        this.tag = null;
        this.exportInfo = info;
        this.size = this.exportInfo.totalSize;
        this.selected = isSystemJunk;
        this.packageName = this.exportInfo.packageName;
        String name = "";
        if (this.exportInfo.packageName != null) {
            name = AppUtils.getAppLabel(this.packageName).toString();
        }

        if (name.length() <= 0) {
            if (this.exportInfo.appName != null) {
                name = this.exportInfo.appName;
            } else if (this.exportInfo.groupName != null) {
                name = this.exportInfo.groupName;
            }
        }

        this.label = name;
        this.isArchive = isArchiveFile;
        this.sizeText = DisplayUtils.formatSize(this.size);
        if (this.isArchive) {
            // Read package info from the archive file
            PackageInfo archivePackageInfo = null;
            // For archives, groupName is used as the file path. packageInfo stays null when the
            // package name or path is missing or the archive cannot be parsed.
            if (this.packageName != null && info.groupName != null) {
                Context context = App.getInstance();
                String archivePath = info.groupName;
                if (!TextUtils.isEmpty(archivePath)) {
                    archivePackageInfo = context.getPackageManager().getPackageArchiveInfo(archivePath, 0);
                    // Point the source paths at the archive file
                    if (archivePackageInfo != null && archivePackageInfo.applicationInfo != null) {
                        // Without these, loading the label or icon through PackageManager would
                        // not find the archive's resources.
                        archivePackageInfo.applicationInfo.sourceDir = archivePath;
                        archivePackageInfo.applicationInfo.publicSourceDir = archivePath;
                    }
                }
            }
            this.packageInfo = archivePackageInfo;
        } else {
            this.packageInfo = AppUtils.getPackageInfo(App.getInstance(), this.packageName, 0);
        }

    }
}
