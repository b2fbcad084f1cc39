/*
 * Scans running apps in the background and turns them into junk items weighted by memory. loadApps
 * asks ProcessCleaner for tasks and removes this app's own package and any ignored package from
 * that list in place. It then builds a JunkItem for each remaining task whose memory is above
 * zero, summing those memories. The sum goes into both totalSize and junkSize of the returned
 * AppScanResult, and the result object is returned even when the scan fails.
 */
package com.dorvivia.clean.cleaner.appclean;

import android.content.Context;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.DataLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppScanTask extends DataLoader {
    private ProcessCleaner booster = new ProcessCleaner(App.getInstance());

    @Override
    public final Object loadInBackground() {
        return loadApps();
    }

    public AppScanTask(Context context) {
        super(context);
    }

    private AppScanResult loadApps() {
        AppScanResult result = new AppScanResult();
        try {
            if (this.booster == null) {
                this.booster = new ProcessCleaner(App.getInstance());
            }
            ArrayList<JunkItem> items = new ArrayList<>();
            long total = 0;
            try {
                // result.apps is assigned before filtering, so it refers to the same list object
                // the removal loop below shrinks.
                List<AppTaskInfo> tasks = this.booster.scanTasks(2, CleanTaskRecorder.Scene.Clean_Recycle);
                result.apps = tasks;
                if (tasks != null && tasks.size() > 0) {
                    // Removing through the iterator lets entries be dropped during the walk
                    // without a ConcurrentModificationException.
                    Iterator<AppTaskInfo> it = tasks.iterator();
                    while (it.hasNext()) {
                        AppTaskInfo task = it.next();
                        if (TextUtils.equals(task.packageName, App.getInstance().getPackageName())) {
                            it.remove();
                        } else if (AppUtils.isIgnored(task.packageName)) {
                            it.remove();
                        }
                    }
                    for (AppTaskInfo task : tasks) {
                        // Zero-memory tasks stay in result.apps but get no item and add nothing.
                        // For example, memories 30, 0 and 20 give two items and a total of 50.
                        if (task.memory > 0) {
                            JunkItem item = new JunkItem(task.memory, task.appName, task.packageName);
                            total += task.memory;
                            items.add(item);
                        }
                    }
                }
                result.totalSize = total;
                result.junkSize = total;
                result.items = items;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
        }
        return result;
    }
}
