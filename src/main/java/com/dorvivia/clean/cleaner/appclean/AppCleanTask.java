/*
 * Kills the background processes of the apps ticked in a junk list, off the main thread. The
 * loader is built with the scan's task list, its total size and the selection group, and
 * loadInBackground runs cleanSelected. cleanSelected matches each selected item to tasks by
 * package name. For each match it records the task with CleanTaskRecorder under the Clean_Recycle
 * scene and kills its process through ProcessCleaner. The loader's result is always null.
 */
package com.dorvivia.clean.cleaner.appclean;

import android.content.Context;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;
import com.dorvivia.clean.utils.DataLoader;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.List;

public final class AppCleanTask extends DataLoader {
    private ProcessCleaner booster;
    private long totalSize;
    private List<AppTaskInfo> tasks;
    private JunkGroup selection;

    @Override
    public final Object loadInBackground() {
        return cleanSelected();
    }

    public AppCleanTask(Context context, long totalSize, List<AppTaskInfo> tasks, JunkGroup selection) {
        super(context);
        this.booster = new ProcessCleaner(context);
        this.totalSize = totalSize;
        this.tasks = tasks;
        this.selection = selection;
    }

    private String cleanSelected() {
        try {
            // The constructor always sets the cleaner; this fallback to the application context
            // only covers a null field.
            if (this.booster == null) {
                this.booster = new ProcessCleaner(App.getInstance());
            }
            // Nothing is killed unless a task list exists and the scanned total is positive, so a
            // totalSize of 0 skips all work.
            if (this.tasks != null && this.totalSize > 0) {
                CleanTaskRecorder.getInstance();
                int scene = CleanTaskRecorder.Scene.Clean_Recycle;
                // The selection must also be non-empty with a positive selected size; only then is
                // "current_operation" stored as 2 and the kill loop entered.
                if (this.selection != null && this.selection.items != null && this.selection.items.size() > 0 && this.selection.getSelectedSize() > 0) {
                    PreferenceHelper.getInstance().putInt("current_operation", 2);
                    for (JunkItem item : this.selection.items) {
                        if (item.selected) {
                            // Each selected item is checked against every task, so the cost is
                            // items × tasks. A package listed twice in tasks is recorded and
                            // killed twice.
                            for (AppTaskInfo task : this.tasks) {
                                if (TextUtils.equals(task.packageName, item.packageName)) {
                                    CleanTaskRecorder.getInstance().recordTasks(CleanTaskRecorder.Scene.Clean_Recycle, task);
                                    this.booster.killProcess(task.packageName);
                                }
                            }
                        }
                    }
                }
                // Clearing the selection makes the check above fail on a second run, so reusing
                // this loader kills nothing more.
                this.selection = null;
                CleanTaskRecorder.getInstance();
                int sceneAfter = CleanTaskRecorder.Scene.Clean_Recycle;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
