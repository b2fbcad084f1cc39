/*
 * A loader that returns a two-item list: external storage usage at index 0, then device memory
 * usage at index 1. Each item holds total, available, a used percentage and a "used/total" text. A
 * cancel that comes before the work starts only skips the one-second pause at the start; both
 * measurements are still taken and returned.
 */
package com.dorvivia.clean.home.boost;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.dorvivia.clean.home.HomeModels;
import com.dorvivia.clean.utils.DataLoader;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.MemoryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageUsageTask extends DataLoader {

    /**
     * Set by cancelLoadInBackground and read once, before the pause in collectMemoryInfo.
     */
    private boolean cancelled = false;

    @Override
    public final Object loadInBackground() {
        return collectMemoryInfo();
    }

    public StorageUsageTask(Context context) {
        super(context);
    }

    @Override
    public final void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        cancelled = true;
    }

    private List<HomeModels.StorageData> collectMemoryInfo() {
        List<HomeModels.StorageData> dataList = new ArrayList<HomeModels.StorageData>();

        if (!cancelled) {
            try {
                // An interrupted sleep is swallowed, and loading goes on as normal.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // ignored
            }
        }
        dataList.add(collectStorageInfo());

        HomeModels.StorageData memoryData = new HomeModels.StorageData();
        Context ctx = getContext();
        long size = MemoryUtils.getTotalMemory(ctx);
        long availables = MemoryUtils.getAvailableMemory(ctx);
        memoryData.totalSize = size;
        memoryData.availableSize = availables;
        // A zero total gives ratio 0 rather than a division by zero.
        if (size == 0) {
            memoryData.ratio = 0;
        } else {
            // ratio is the used percentage. Example: 4096 total and 1024 available gives 100 *
            // 1024 / 4096 = 25, so ratio is 75. Integer division rounds the available share down,
            // which pushes the used share up.
            memoryData.ratio = (int) ((100 - (100 * availables / size)));
        }
        memoryData.formattedSize = DisplayUtils.formatSize(size - availables)
                + "/" + DisplayUtils.formatSize(size);
        Log.d("hb", "memory data = " + memoryData.toString());

        dataList.add(memoryData);
        return dataList;
    }

    private static HomeModels.StorageData collectStorageInfo() {
        HomeModels.StorageData storageData = new HomeModels.StorageData();
        long total = 0;
        long available = 0;
        // When external storage is not mounted, the item is returned without its sizes, ratio or
        // text being set here.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            try {
                StatFs statFs = new StatFs(path.getPath());
                // The long-returning StatFs getters exist from API 18. Older releases use the int
                // getters, whose results are multiplied here as longs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    long blockSize = statFs.getBlockSizeLong();
                    long totalBlocks = statFs.getBlockCountLong();
                    total = totalBlocks * blockSize;
                    long availableBlocks = statFs.getAvailableBlocksLong();
                    available = availableBlocks * blockSize;
                } else {
                    long blockSize = statFs.getBlockSize();
                    long totalBlocks = statFs.getBlockCount();
                    total = totalBlocks * blockSize;
                    long availableBlocks = statFs.getAvailableBlocks();
                    available = availableBlocks * blockSize;
                }
            } catch (RuntimeException e) {
            }
            storageData.totalSize = total;
            storageData.availableSize = available;
            if (storageData.totalSize == 0) {
                storageData.ratio = 0;
            } else {
                storageData.ratio = (int) (100 - (100 * storageData.availableSize / total));
            }
            storageData.formattedSize = DisplayUtils.formatSize(total - available) + "/"
                    + DisplayUtils.formatSize(total);
        }

        Log.d("hb", "storage data = " + storageData.toString());
        return storageData;
    }
}
