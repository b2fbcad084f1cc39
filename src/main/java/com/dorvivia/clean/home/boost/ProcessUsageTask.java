/*
 * A loader that estimates how much memory the running foreground apps use, leaving out whitelisted
 * packages, as a percentage of total device memory. loadInBackground returns that percentage as
 * text such as "35%", or null when it is under 20 or the total memory is not positive.
 */
package com.dorvivia.clean.home.boost;

import android.content.Context;

import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.utils.DataLoader;
import com.dorvivia.clean.utils.MemoryUtils;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

public final class ProcessUsageTask extends DataLoader {

    public ProcessUsageTask(Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        int usedMemoryPercent = 0;

        App app = App.getInstance();
        ProcessCleaner helper = new ProcessCleaner(app);

        List<AndroidAppProcess> runningProcessList = AndroidProcesses.getRunningForegroundApps(helper.context);
        long totalMemoryUsed = 0;
        // With no running apps the total stays 0, which gives 0% and a null result.
        if (runningProcessList.size() == 0) {
            totalMemoryUsed = 0;
        } else {
            List<String> whiteList = helper.whitelist.getUserWhitelist();
            for (AndroidAppProcess process : runningProcessList) {
                // A process counts only if its package is not in the user's whitelist and
                // isWhitelisted rejects its uid and package.
                if (!whiteList.contains(process.getPackageName())
                        && !helper.isWhitelisted(process.uid, process.getPackageName())) {
                    totalMemoryUsed += helper.getMemoryUsage(process.pid);
                }
            }
        }

        long totalMem = MemoryUtils.getTotalMemory(App.getInstance());
        // Example: 600 used of 3000 total gives 600 * 100 / 3000 = 20, returned as "20%". Anything
        // at 19 or below, or a total of 0, returns null.
        if (totalMem > 0) {
            usedMemoryPercent = (int) (totalMemoryUsed * 100 / totalMem);
        }
        return (usedMemoryPercent >= 20) ? (usedMemoryPercent + "%") : null;
    }

    @Override
    public final void cancelLoadInBackground() {
        super.cancelLoadInBackground();
    }
}
