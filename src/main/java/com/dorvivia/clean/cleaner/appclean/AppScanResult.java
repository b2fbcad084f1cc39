/*
 * Holds one app scan's output: filtered running tasks, their memory-weighted junk items and the
 * summed memory.
 */
package com.dorvivia.clean.cleaner.appclean;

import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;

import java.util.ArrayList;
import java.util.List;

public final class AppScanResult {
    public long junkSize;
    public List<AppTaskInfo> apps;
    public ArrayList<JunkItem> items;

    public long totalSize;
}
