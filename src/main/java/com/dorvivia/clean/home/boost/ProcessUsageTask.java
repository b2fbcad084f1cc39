package com.dorvivia.clean.home.boost;

import android.content.Context;

import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.utils.DataLoader;
import com.dorvivia.clean.utils.MemoryUtils;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

/**
 * Measures the share of total memory used by running processes that are not whitelisted.
 */
public final class ProcessUsageTask extends DataLoader {

    public ProcessUsageTask(Context context) {
        super(context);
    }

    @Override
    public final Object compute() {
        int usedMemoryPercent = 0;

        App app = App.getInstance();
        ProcessCleaner helper = new ProcessCleaner(app);

        List<AndroidAppProcess> runningProcessList = com.jaredrummler.android.processes.a.a(helper.context);
        long totalMemoryUsed = 0;
        if (runningProcessList.size() == 0) {
            totalMemoryUsed = 0;
        } else {
            List<String> whiteList = helper.whitelist.getPackages();
            for (AndroidAppProcess process : runningProcessList) {
                if (!whiteList.contains(process.a())
                        && !helper.isWhitelisted(process.b, process.a())) {
                    totalMemoryUsed += helper.getMemoryUsage(process.d);
                }
            }
        }

        long totalMem = MemoryUtils.getTotalMemory(App.getInstance());
        // Guards the division: if total memory is unknown, the percentage stays 0. For example,
        // 600 MB used of 3000 MB gives 20.
        if (totalMem > 0) {
            usedMemoryPercent = (int) (totalMemoryUsed * 100 / totalMem);
        }
        // Returns null below 20%; otherwise a string such as "35%".
        return (usedMemoryPercent >= 20) ? (usedMemoryPercent + "%") : null;
    }

    @Override
    public final void cancel() {
        super.cancel();
    }
}
