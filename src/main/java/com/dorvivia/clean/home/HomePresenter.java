/*
 * Supplies the home screen with storage and RAM usage, junk and boost badges, and app-lock
 * visibility, pushing results into a StatusListener. The constructor registers for clean events,
 * starts loader 1001 for usage figures, and on a background thread starts a clean-service scan.
 * That scan's completion arrives through onEvent, where a small result triggers loader 1002 for
 * the boost badge. A pendingRefresh flag makes the next onPause reload usage, and onStop nulls
 * view and context and releases everything.
 */
package com.dorvivia.clean.home;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventBus;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventListener;
import com.dorvivia.clean.cleaner.scanutil.CleanRecord;
import com.dorvivia.clean.cleaner.scan.model.export.ExportTotalScanInfo;
import com.dorvivia.clean.cleaner.service.CleanResultReceiver;
import com.dorvivia.clean.cleaner.service.CleanServiceManager;
import com.dorvivia.clean.home.boost.ProcessUsageTask;
import com.dorvivia.clean.home.boost.StorageUsageTask;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.List;

public final class HomePresenter implements LoaderManager.LoaderCallbacks,
        CleanEventListener, HomeModels.HomeLifecycle {
    /**
     * Set after cleaning, memory release or a recent boost; consumed by onPause, which reloads
     * usage once and clears it.
     */
    boolean pendingRefresh = false;
    /**
     * Id returned by the clean service at registration and later passed to stopTask; stays -1 if
     * registration failed.
     */
    int receiverId = -1;
    HomeModels.StatusListener view;
    Loader junkLoader;
    private Context context;
    private Loader scanLoader;
    private LoaderManager loaderManager;
    /**
     * Bytes freed by the last memory release, credited back to available RAM when the next usage
     * load lands.
     */
    private long releasedBytes = 0;

    public HomePresenter(Context context, HomeModels.StatusListener view) {
        this.context = context;
        this.view = view;
        scanLoader = new StorageUsageTask(context);
        junkLoader = new ProcessUsageTask(context);
        // The context must be a BaseActivity; the cast supplies the support LoaderManager.
        loaderManager = ((BaseActivity) context).getSupportLoaderManager();

        CleanEventBus.addListener(this);

        registerLoader();

        // Service registration and scan start run off the calling thread, and any failure,
        // including a dead service, is ignored, leaving no scan result.
        new Thread() {
            @Override
            public void run() {
                try {
                    receiverId = CleanServiceManager.getInstance().getCleanService().registerReceiver(new CleanResultReceiver());
                    CleanServiceManager.getInstance().getCleanService().startScan(receiverId);
                } catch (DeadObjectException ignore) {
                } catch (Exception ignore) {
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        if (! DisplayUtils.isTablet()) {
            new Thread() {
                @Override
                public void run() {
                    boolean accept =  LockManager.hasUsageAccess();
                    // Copied into a local so a concurrent onStop nulling the field cannot change
                    // it between the check and the call.
                    HomeModels.StatusListener current = view;
                    if (current != null) {
                        current.onScanFinished(accept);
                    }
                }
            }.start();
        }
    }

    private void registerLoader() {
        // The first call creates loader 1001 from scanLoader; later calls mark that same loader's
        // content changed so it reloads.
        if (loaderManager.getLoader(1001) == null) {
            loaderManager.initLoader(1001, null, this);
        } else {
            scanLoader.onContentChanged();
        }
    }

    @Override
    public void onPause() {
        if (pendingRefresh) {
            registerLoader();
            pendingRefresh = false;
        } else if (Math.abs(System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("last_one_key_boost_time")) < 180000) {
            // a one-key boost ran within the last three minutes
            pendingRefresh = true;
            view.onStorageChanged(false, 1, "");
        }
    }

    @Override
    public void execute() {
        registerLoader();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Storage figures are expected at index 0 and RAM at index 1; ratios are percentages, and
        // a dial gets the red point at 75 or more.
        List<HomeModels.StorageData> datas = (List<HomeModels.StorageData>) data;
        if (view != null && datas != null && datas.size() > 0) {
            HomeModels.StorageData storage = datas.get(0);
            view.onItemCleaned(storage.formattedSize, storage.ratio, storage.ratio >= 75);
            HomeModels.StorageData ram = datas.get(1);
            if (this.releasedBytes > 0) {
                // The credit applies only when used RAM exceeds it. Example: a total of 4000 MB
                // with 1000 MB available and 500 MB released gives 1500 MB available and a ratio
                // of (4000-1500)*100/4000 = 62.
                if (ram.totalSize - ram.availableSize > releasedBytes) {
                    ram.availableSize += releasedBytes;
                    ram.ratio = (int) ((ram.totalSize - ram.availableSize) * 100f / ram.totalSize);
                    ram.formattedSize = DisplayUtils.formatSize(ram.totalSize - ram.availableSize) + '/' + DisplayUtils.formatSize(ram.totalSize);
                }
            }
            // RAM's red point also needs storage below 75, so both dials are never flagged
            // together.
            view.onItemScanned(ram.formattedSize, ram.ratio, ram.ratio >= 75 && storage.ratio < 75);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onStop() {
        try {
            context = null;
            view = null;
            // Both loader ids are destroyed, the service task is stopped on a background thread
            // using receiverId, and the listener is removed; any exception is swallowed.
            if (loaderManager != null) {
                loaderManager.destroyLoader(1001);
                loaderManager.destroyLoader(1002);
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        CleanServiceManager.getInstance().getCleanService().stopTask(receiverId);
                    } catch (Exception ignore){
                    }
                }
            }.start();
            CleanEventBus.removeListener(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public Loader<List<HomeModels.StorageData>> onCreateLoader(int id, Bundle args) {
        return scanLoader;
    }

    @Override
    public void onEvent(CleanRecord event) {
        // Only a background home scan's total counts. At 524288000 bytes (500 MiB) or more, the
        // size goes on the junk badge. Below that, for example 300 MiB, the badge is hidden and
        // the process-usage loader runs.
        if (event.scene == CleanScene.Home_Background
                && event.message == CleanMessage.TotalScanComplete) {
            ExportTotalScanInfo info = event.<ExportTotalScanInfo>getItem(1);
            long totalSize = info.totalSize;

            if (totalSize >= 524288000L) {
                view.onStorageChanged(true, 0, DisplayUtils.formatSize(totalSize));
            } else {
                view.onStorageChanged(false, 0, "");
                if (context != null && loaderManager != null) {
                    if (loaderManager.getLoader(1002) == null) {
                        // First use creates loader 1002 with boostCallback and forces a load;
                        // later uses mark junkLoader changed.
                        loaderManager.initLoader(1002, null, boostCallback).forceLoad();
                    } else {
                        junkLoader.onContentChanged();
                    }
                }
            }
        }

        // After a clean, the junk badge is cleared, as is the boost badge when a boost ran within
        // three minutes, and usage reloads on the next onPause.
        if (event.message == CleanMessage.TotalRecyComplete) {
            view.onStorageChanged(false, 0, "");
            if (Math.abs(System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("last_one_key_boost_time")) < 180000) {
                view.onStorageChanged(false, 1, "");
            }
            pendingRefresh = true;
        }

        if (event.message == CleanMessage.MemoryReleaseComplete) {
            pendingRefresh = true;
            releasedBytes = event.<Long>getItem(1);
            view.onStorageChanged(false, 1, "");
        }
    }

    /**
     * Callbacks for loader 1002: a non-null text result becomes the boost badge label, unless a
     * one-key boost ran in the last 180000 ms, in which case the badge is cleared and a refresh
     * queued.
     */
    private LoaderManager.LoaderCallbacks<String> boostCallback = new LoaderManager.LoaderCallbacks() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return junkLoader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            String data = (String) result;
            if (data != null && view != null) {
                if (Math.abs(System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("last_one_key_boost_time")) < 180000) {
                    pendingRefresh = true;
                    view.onStorageChanged(false, 1, "");
                } else {
                    view.onStorageChanged(true, 1, data);
                }
            }
        }

    };
}
