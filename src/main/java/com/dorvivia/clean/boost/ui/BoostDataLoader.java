/*
 * Background loader whose loadInBackground asks the given ProcessCleaner to scan tasks for the
 * Boost scene and hands back that scan result unchanged.
 */
package com.dorvivia.clean.boost.ui;

import android.content.Context;

import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.utils.DataLoader;

public final class BoostDataLoader extends DataLoader {
    private ProcessCleaner host;

    public BoostDataLoader(Context context, ProcessCleaner processCleaner) {
        super(context);
        this.host = processCleaner;
    }

    @Override
    public final Object loadInBackground() {
        return host.scanTasks(2, CleanTaskRecorder.Scene.Boost);
    }
}
