/*
 * Drives the junk-cleaning screen: it scans, shows the grouped results, then cleans what the user
 * picked, reporting each stage to a CleanView. Scanning runs two sources side by side: a
 * CleanScanController whose CleanRecord events arrive in onEvent for file junk, and an AppScanTask
 * loader for running apps. Each source's completion calls taskRunner.setState(1). onScanFinished
 * turns the per-type scan info and the app list into JunkGroups, sorts them and feeds them one by
 * one into junkGroups and the view. Cleaning pops groups from the head of junkGroups in 300 ms
 * throttled steps and ends with an AppCleanTask loader for the memory group.
 */
package com.dorvivia.clean.cleaner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.boost.whitelist.WhitelistDao;
import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.appclean.AppCleanTask;
import com.dorvivia.clean.cleaner.appclean.AppScanResult;
import com.dorvivia.clean.cleaner.appclean.AppScanTask;
import com.dorvivia.clean.cleaner.item.FileJunkRecycleTask;
import com.dorvivia.clean.cleaner.ignore.IgnoreManager;
import com.dorvivia.clean.cleaner.scan.model.export.ExportCleanTypeScanInfo;
import com.dorvivia.clean.cleaner.scan.model.export.ExportGroupJunkInfo;
import com.dorvivia.clean.cleaner.scan.model.export.ExportJunkInfo;
import com.dorvivia.clean.cleaner.scan.model.export.ExportTotalScanInfo;
import com.dorvivia.clean.cleaner.scanutil.CleanRecord;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 垃圾清理
 */
public final class JunkCleanPresenter implements CleanUiContracts.CleanPresenter, CleanScanController.CleanEventListener, TaskRunner.Callback {
    /**
     * Total reported by AppScanTask (its totalSize); added to totalJunkSize in the sizes shown
     * after the scan.
     */
    long boostSize;
    /**
     * Starts as the app scan's junkSize. getDescription and getTotalSize overwrite it with the
     * memory group's selected size, and each CleanTypeRecyComplete adds it to the cleaned size
     * shown.
     */
    long memoryCacheSize;
    /**
     * Memory cache group noted while groups are popped during cleaning. onCreateLoader of
     * cacheLoaderCallback hands it to AppCleanTask, and onLoadFinished clears it.
     */
    JunkGroup memoryCacheGroup;
    /**
     * Sum of JunkItem.size over the selected items, set by setSelectedGroups and passed to
     * view.onProgress when the memory clean finishes.
     */
    long selectedSize;
    Context context;
    /**
     * destroy sets this to null, which is why most callbacks check it before use.
     */
    CleanUiContracts.CleanView view;
    /**
     * Bound to the main looper, so everything posted here, including delayed postThrottled work,
     * runs on the UI thread.
     */
    Handler handler;
    /**
     * A CleanScanController that reports back to this presenter through onEvent.
     */
    CleanUiContracts.ScanCallback model;
    /**
     * Ids of the two LoaderManager loaders, the AppCleanTask memory clean and the AppScanTask app
     * scan. They must differ because getLoader looks loaders up by id.
     */
    private final int cacheLoaderId = 16;
    private final int memoryLoaderId = 17;
    LoaderManager loaderManager;
    /**
     * Clean types from TotalScanComplete. onScanFinished builds one group per type, so the empty
     * default yields no file groups.
     */
    private List<CleanType> cleanTypes = Collections.emptyList();
    /**
     * Kept so a later startScan can restart the existing loader with onContentChanged instead of
     * creating a new one.
     */
    AppScanTask scanLoader;
    /**
     * Running apps from the app scan, passed to AppCleanTask.
     */
    List<AppTaskInfo> appTasks;
    /**
     * Groups shown to the user, in display order. onScanFinished appends to it on the main thread,
     * and cleaning removes from index 0, so the head is the next group the view animates.
     */
    List<JunkGroup> junkGroups;
    /**
     * Total file junk size taken from TotalScanComplete.
     */
    long totalJunkSize;
    /**
     * Per-clean-type results collected as CleanTypeScanComplete events arrive. startScan clears
     * them, and buildJunkGroup searches them.
     */
    List<ExportCleanTypeScanInfo> scanInfos;
    AppCleanTask cacheLoader;
    /**
     * Receives state 1 as each scan source finishes, and state 2 plus start() when the presenter
     * moves on to cleaning or exits.
     */
    TaskRunner taskRunner;
    /*scan result*/
    AppScanResult scanResult;
    /**
     * Time of the first postThrottled call and the number of calls since then. Neither is ever
     * reset, so every slot is measured from that first call.
     */
    private long lastThrottleTime = 0;
    private int throttleCount = 0;

    /**
     * context must be an Activity, since exit and startClean cast it. The presenter registers
     * itself as the CleanScanController's listener and as the TaskRunner's callback.
     */
    public JunkCleanPresenter(Context context, CleanUiContracts.CleanView view, LoaderManager loaderManager) {
        this.context = context;
        this.view = view;
        this.handler = new Handler(context.getMainLooper());
        this.loaderManager = loaderManager;
        model = new CleanScanController(this);
        taskRunner = new TaskRunner(this);
    }

    /**
     * Loads the running-app scan. onLoadFinished stores its sizes, app list and result, then
     * signals taskRunner that this half of the scan is done.
     */
    LoaderManager.LoaderCallbacks<AppScanResult> scanLoaderCallback = new LoaderManager.LoaderCallbacks<AppScanResult>() {
        @Override
        public final Loader<AppScanResult> onCreateLoader(int id, Bundle args) {
            scanLoader = new AppScanTask(context);
            return scanLoader;
        }

        @Override
        public final void onLoadFinished(Loader<AppScanResult> loader, AppScanResult data) {
            boostSize = data.totalSize;
            memoryCacheSize = data.junkSize;
            appTasks = data.apps;
            scanResult = data;
            // Same signal that TotalScanComplete sends in onEvent, one for each scan source.
            taskRunner.setState(1);
        }

        @Override
        public final void onLoaderReset(Loader<AppScanResult> loader) {
        }
    };

    /**
     * Runs AppCleanTask over the memory cache group after the file groups have been animated.
     */
    private LoaderManager.LoaderCallbacks<String> cacheLoaderCallback = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public final Loader<String> onCreateLoader(int id, Bundle args) {
            // Reads memoryCacheSize, appTasks and memoryCacheGroup at creation time, so they must
            // be set before initLoader reaches this.
            cacheLoader = new AppCleanTask(context, memoryCacheSize, appTasks, memoryCacheGroup);
            return cacheLoader;
        }

        @Override
        public final void onLoadFinished(Loader<String> loader, String data) {
            // Drops the group reference that was handed to AppCleanTask in onCreateLoader().
            memoryCacheGroup = null;
            // Removes and animates whatever group is still at the head, then reports zero left to
            // clean and passes selectedSize to onProgress.
            if (view != null) {
                if (junkGroups != null && junkGroups.size() > 0) {
                    junkGroups.remove(0);
                    view.onCleanStart();
                }
                view.onCleaned(0L);
                view.onProgress(selectedSize);
            }
        }

        @Override
        public final void onLoaderReset(Loader<String> loader) {
        }
    };

    /**
     * Waits 350 ms on the main thread before starting, and does nothing if destroy has cleared the
     * view by then. Both scan sources start in the same run: the controller through onScanStart
     * and the app scan through the loader.
     */
    @Override
    public final void startScan() {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (view != null) {
                    JunkCleanPresenter.this.taskRunner.handler.obtainMessage().sendToTarget();
                    view.onCleanPause();
                    if (scanInfos == null) scanInfos = new ArrayList<>();
                    // Cleared so results from an earlier scan don't reach buildJunkGroup.
                    scanInfos.clear();

                    if (model != null) model.onScanStart();

                    if (loaderManager == null || context == null) return;
                    // When getLoader(memoryLoaderId) gives null, a loader is set up through
                    // scanLoaderCallback. Otherwise onContentChanged() is called on scanLoader, which onCreateLoader() must
                    // already have assigned.
                    if (loaderManager.getLoader(memoryLoaderId) == null) {
                        loaderManager.initLoader(memoryLoaderId, null, scanLoaderCallback).forceLoad();
                    } else scanLoader.onContentChanged();
                }
            }
        }, 350);
    }

    /**
     * Dispatches the controller's CleanRecord events by message. Item 1 holds the payload (a
     * package name, per-type info or total info) and item 2, where used, a size. Scan events
     * update the view and scanInfos, and recycle events drive the cleaning animation through
     * postThrottled.
     */
    @Override
    public final void onEvent(CleanRecord record) {
        if (record.message == CleanMessage.ItemScanStart) {
            String pkg = (String) record.getItem(1);
            view.showPackage(pkg);
        } else if (record.message == CleanMessage.CleanTypeScanComplete) {
            // A payload that fails the cast leaves info null, and the event is dropped.
            ExportCleanTypeScanInfo info = null;
            try {
                info = (ExportCleanTypeScanInfo) record.getItem(1);
            } catch (Exception ignore) {
            }

            if (info != null) {
                String log = "获取了 cleanType = " + info.cleanType + "扫描信息";
                if (scanInfos != null) {
                    scanInfos.add(info);
                    // Item 2 must be a Long here. It shows the running size while the types
                    // complete.
                    view.onCleaned((Long) record.getItem(2));
                }
            }
        } else if (record.message == CleanMessage.TotalScanComplete) {
            ExportTotalScanInfo info = (ExportTotalScanInfo) record.getItem(1);
            this.totalJunkSize = info.totalSize;
            this.cleanTypes = info.cleanTypes;
            // Switches the label to the memory cache stage, since the app scan's state may not
            // have arrived yet.
            view.showPackage(context.getResources().getString(R.string.junk_memory_cache));
            taskRunner.setState(1);
        } else if (record.message == CleanMessage.CleanTypeRecyComplete) {
            // Each completed clean type pops one group from the head, spaced by postThrottled. If
            // the popped group is the memory group it is remembered so the later AppCleanTask gets
            // it.
            postThrottled(new Runnable() {
                @Override
                public final void run() {
                    if (junkGroups != null && junkGroups.size() > 0 && view != null) {
                        JunkGroup group = junkGroups.remove(0);
                        // Groups are matched by localized name, so the memory group's name must
                        // equal the clean_type_memory_cache string, as onScanFinished builds it.
                        if (TextUtils.equals(group.name, context.getString(R.string.clean_type_memory_cache))) {
                            memoryCacheGroup = group;
                        }
                        view.onCleanStart();
                    }
                }
            });
            // Reported at once rather than in the throttled slot: the cleaned file size from item
            // 2 plus memoryCacheSize.
            view.onCleaned(((long) record.getItem(2)) + memoryCacheSize);
        } else if (record.message == CleanMessage.TotalRecyComplete) {
            postThrottled(new Runnable() {
                @Override
                public final void run() {
                    if (loaderManager == null || context == null) return;
                    // Same branching on getLoader(cacheLoaderId) as in startScan. The else path needs
                    // cacheLoader from an earlier onCreateLoader(). The pops above reach the memory
                    // group only when fewer file groups than clean types were shown, so it is looked up here.
                    if (memoryCacheGroup == null && junkGroups != null) {
                        // If several groups carry the memory cache name, the last one wins.
                        for (JunkGroup group : junkGroups) {
                            if (TextUtils.equals(group.name, context.getString(R.string.clean_type_memory_cache))) memoryCacheGroup = group;
                        }
                    }
                    if (loaderManager.getLoader(cacheLoaderId) == null) {
                        loaderManager.initLoader(cacheLoaderId, null, cacheLoaderCallback).forceLoad();
                    } else cacheLoader.onContentChanged();
                }
            });
        }
    }

    @Override
    public final void onGeneralScanTimeout() {
        // A stalled scan closes the screen through exit.
        exit();
    }

    @Override
    public final void onGeneralRecyTimeout() {
        // A stalled recycle skips ahead to startClean, which animates and removes every remaining
        // group.
        startClean();
    }

    /**
     * Gives call number n (counting from 0) a slot n × 300 ms after the first call. It runs r at
     * once if that slot has passed, and otherwise posts r to the main handler for the time
     * remaining. Example: a first call at t=0 runs now; a second at t=100 has slot 300 and waits
     * 200 ms; a third at t=1000 has slot 600, already past, so it runs now. An immediate run
     * happens on the caller's thread.
     */
    final void postThrottled(Runnable r) {
        if (lastThrottleTime == 0) lastThrottleTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - lastThrottleTime >= throttleCount * 300) {
            r.run();
        } else {
            handler.postDelayed(r, throttleCount * 300 - System.currentTimeMillis() + lastThrottleTime);
        }
        throttleCount++;
    }

    /**
     * Drops pending main-thread work first so no queued runnable reaches the view, then nulls the
     * view and context, destroys both loaders and stops the controller. Exceptions are printed and
     * swallowed, so teardown doesn't throw.
     */
    @Override
    public final void destroy() {
        try {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            view = null;
            context = null;
            if (loaderManager != null) {
                loaderManager.destroyLoader(cacheLoaderId);
                loaderManager.destroyLoader(memoryLoaderId);
            }

            if (model != null) model.onScanStop();
            // 仍有等待中的线程时才结束任务
            if (taskRunner != null && (taskRunner.lock.hasQueuedThreads() || taskRunner.lock.getQueueLength() > 0)) {
                // Setting state 2 and starting the runner is the same release that exit and
                // startClean use.
                taskRunner.setState(2);
                taskRunner.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void stopClean() {
        if (view != null) handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.onCleanStop();
            }
        }, 400);
    }

    /**
     * Turns the first scanInfos entry of a clean type into a JunkGroup. It returns null when the
     * type was never reported or reported no groups. scanInfos must be non-null, as startScan
     * makes it. Types other than Cache, Residual, APK and AD get an empty name.
     */
    private JunkGroup buildJunkGroup(CleanType junkType) {
        boolean valid;

        Resources resources = App.getInstance().getResources();
        String name = TextUtils.equals(junkType.name(), CleanType.Cache.name()) ?
                resources.getString(R.string.clean_type_cache) :
                TextUtils.equals(junkType.name(), CleanType.Residual.name()) ?
                        resources.getString(R.string.clean_type_residual) :
                        TextUtils.equals(junkType.name(), CleanType.APK.name()) ?
                                resources.getString(R.string.clean_type_apk) :
                                TextUtils.equals(junkType.name(), CleanType.AD.name()) ?
                                        resources.getString(R.string.clean_type_ad) : "";

        ExportCleanTypeScanInfo exportInfo = null;
        for (ExportCleanTypeScanInfo info : scanInfos) {
            if (info.cleanType == junkType) {
                exportInfo = info;
                break;
            }
        }
        JunkGroup junkGroup;
        if (exportInfo == null) {
            junkGroup = null;
        } else {
            // Residual items and the Residual group are built as not valid; every other type is
            // valid.
            valid = junkType != CleanType.Residual;

            ArrayList<JunkItem> items = new ArrayList<>();
            if (junkType == CleanType.APK) {
                List<ExportGroupJunkInfo> infos = exportInfo.groupJunkInfos;
                if (infos == null || infos.size() == 0) return null;
                for (ExportGroupJunkInfo item : infos) {
                    String groupName = item.groupName;
                    // Each APK entry uses groupName as the archive path to fill in its package
                    // name and label. The entry starts selected only when isRemovable allows it.
                    item.packageName = AppUtils.getApkPackageName(groupName);
                    CharSequence s = AppUtils.getApkLabel(groupName);
                    item.appName = s == null ? "" : s.toString();
                    JunkItem junkItem = new JunkItem(item, true, true);
                    junkItem.selected = isRemovable(junkItem);
                    items.add(junkItem);
                }
            } else {
                List<ExportGroupJunkInfo> infos = exportInfo.groupJunkInfos;
                if (infos == null || infos.size() == 0) return null;
                for (ExportGroupJunkInfo it : infos) {
                    items.add(new JunkItem(it, valid, false));
                }
            }

            junkGroup = new JunkGroup(name, valid, items, junkType);
            // A group that starts selected but has nothing selected inside it is shown unselected.
            // An example is an APK group whose archives are all newer than the installed apps.
            if (junkGroup.selected && junkGroup.getSelectedSize() == 0) {
                junkGroup.setSelected(false);
            }
        }

        return junkGroup;
    }

    /**
     * Returns true when the item has no package name, or when its package is installed and the
     * archive's versionCode is not above the installed one (or either version is unknown).
     * Example: installed 20 with archive 15 gives true; archive 25 gives false. A package name
     * that isn't installed gives false.
     */
    public static boolean isRemovable(JunkItem item) {
        String packageName = item.packageName;
        boolean valid = false;
        if (packageName == null || AppUtils.isInstalled(packageName)) {
            PackageInfo installed = null;
            if (item.packageName != null) {
                installed = AppUtils.getPackageInfo(App.getInstance(), packageName, 0);
            }

            if (installed == null || item.packageInfo == null || item.packageInfo.versionCode <= installed.versionCode) {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public final String getDescription() {
        // Formats the selected size across junkGroups. As a side effect it stores the memory
        // group's selected size, even 0, in memoryCacheSize, which hasMemoryCache reads.
        long size = 0;
        if (junkGroups != null && junkGroups.size() > 0) {
            for (JunkGroup item : junkGroups) {
                size += item.getSelectedSize();
                if (context.getString(R.string.clean_type_memory_cache)
                        .equals(item.name)) memoryCacheSize = item.getSelectedSize();
            }
        }

        return DisplayUtils.formatSize(size);
    }

    @Override
    public final long getTotalSize() {
        // Same sum as getDescription, but memoryCacheSize is only overwritten when the memory
        // group has something selected. Deselecting all of it keeps the last non-zero value.
        long size = 0;
        if (junkGroups != null && junkGroups.size() > 0) {
            for (JunkGroup item : junkGroups) {
                size += item.getSelectedSize();
                if (context != null && TextUtils.equals(item.name, context.getString(R.string.clean_type_memory_cache)) && item.getSelectedSize() > 0)
                    memoryCacheSize = item.getSelectedSize();
            }
        }
        return size;
    }

    @Override
    public final void exit() {
        // Releases the TaskRunner with state 2 and closes the Activity.
        if (taskRunner != null) {
            taskRunner.setState(2);
            taskRunner.start();
        }
        if (context != null) ((Activity) context).finish();
    }

    @Override
    public final void startClean() {
        // Releases the TaskRunner first. Then, on the UI thread, it empties junkGroups into one
        // throttled slot per group, each slot animating its group and noting the memory group. The
        // loader start takes the slot after all of them.
        if (taskRunner != null) {
            taskRunner.setState(2);
            taskRunner.start();
        }
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Iterator<JunkGroup> iterator = junkGroups.iterator();
                    while (iterator.hasNext()) {
                        final JunkGroup group = iterator.next();
                        if (group != null) {
                            postThrottled(new Runnable() {
                                @Override
                                public final void run() {
                                    if (view == null || group == null) return;
                                    if (TextUtils.equals(group.name, context.getString(R.string.clean_type_memory_cache))) {
                                        memoryCacheGroup = group;
                                    }
                                    view.onCleanStart();
                                }
                            });
                            // Removal happens now, at queue time, so junkGroups is empty before
                            // any slot runs. Each runnable holds its own group reference.
                            iterator.remove();
                        }
                    }
                    // Queued last, so it runs after every group's slot. By then the runnables
                    // above have set memoryCacheGroup, which onCreateLoader() of cacheLoaderCallback passes
                    // into AppCleanTask.
                    postThrottled(new Runnable() {
                        @Override
                        public final void run() {
                            if (loaderManager == null || context == null) return;
                            if (loaderManager.getLoader(cacheLoaderId) == null) {
                                loaderManager.initLoader(cacheLoaderId, null, cacheLoaderCallback).forceLoad();
                            } else cacheLoader.onContentChanged();
                        }
                    });
                }
            });
        }

    }

    @Override
    public final void setSelectedGroups(ArrayList<JunkGroup> list) {
        // Walks the selected items of every group, gathering their junk ids by JunkType for the
        // controller and summing their sizes into selectedSize. Items without exportInfo add to
        // the size only.
        if (model != null) {
            final HashMap<JunkType, List<Integer>> junkIds = new HashMap<>();
            long size = 0;

            for (Iterator<JunkGroup> groupIterator = list.iterator(); groupIterator.hasNext(); ) {
                JunkGroup group = groupIterator.next();
                for (Iterator<JunkItem> itemIterator = group.items.iterator(); itemIterator.hasNext(); ) {
                    JunkItem junkItem = itemIterator.next();
                    if (junkItem.selected) {
                        if (junkItem.exportInfo != null) {
                            collectJunkIds(junkIds, junkItem.exportInfo.junkInfosByType);
                        }
                        size += junkItem.size;
                    }
                }
            }
            selectedSize = size;
            model.onJunkSelected(junkIds);
        }
    }

    /**
     * 收集junkId
     *
     * @param junkIds  map
     * @param junkInfo map
     */
    private static void collectJunkIds(Map<JunkType, List<Integer>> junkIds,
                                       Map<JunkType, List<ExportJunkInfo>> junkInfo) {
        // Appends each ExportJunkInfo id to the list for its JunkType, creating the list the first
        // time the type appears. Ids already present are added again, so duplicates are kept. A
        // null junkInfo adds nothing.
        if (junkInfo != null) {
            for (Map.Entry<JunkType, List<ExportJunkInfo>> entry : junkInfo.entrySet()) {
                if (!junkIds.containsKey(entry.getKey())) {
                    junkIds.put(entry.getKey(), new ArrayList<Integer>());
                }
                for (ExportJunkInfo info : entry.getValue()) {
                    junkIds.get(entry.getKey()).add(info.id);
                }
            }
        }
    }

    @Override
    public final void onItemScanned(final JunkItem item, final CleanType type) {
        // 清理
        new Thread() {
            @Override
            public final void run() {
                try {
                    if (type != null) {
                        // 垃圾文件
                        new StringBuilder("开始清理").append(item.label).append("的垃圾文件 ...");

                        // File items need exportInfo. A missing one throws and lands in the catch.
                        for (Map.Entry<JunkType, List<ExportJunkInfo>> entry : item.exportInfo.junkInfosByType.entrySet()) {
                            for (ExportJunkInfo junk : entry.getValue()) {
                                File file = new File(junk.path);
                                FileJunkRecycleTask.recycle(file, true, null, entry.getKey());
                            }
                        }

                        new StringBuilder("清理").append(item.label).append("的垃圾文件完成!");
                        EventLogger.logJunkFileType("event_junk_general_item_clean");
                    } else {
                        // App 内存
                        new StringBuilder("开始清理").append(item.packageName).append("的内存 ...");

                        new ProcessCleaner(context).killProcess(item.packageName);

                        new StringBuilder("清理").append(item.packageName).append("的内存完成!");

                        EventLogger.logAppType("event_junk_general_item_clean");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public final void onCleanTypeScanned(final CleanType type, final JunkItem item) {
        // 添加白名单
        new Thread() {
            @Override
            public final void run() {
                try {
                    if (type != null) {
                        // 垃圾文件
                        new StringBuilder("开始将").append(item.label).append("的垃圾文件加入白名单 ...");

                        IgnoreManager.addToIgnoreList(item);

                        new StringBuilder().append(item.label).append("的垃圾文件加入白名单成功 !");

                        view.onCleanTypeItem(type, item);

                        EventLogger.logJunkFileType("event_junk_general_item_add_ignore_list");
                    } else {
                        // App 内存
                        (new WhitelistDao(context)).addUser(item.packageName);
                        EventLogger.logAppType("event_junk_general_item_add_ignore_list");
                    }
                } catch (Exception ignore) {
                }
            }
        }.start();
    }

    @Override
    public final void onCleanTypeRecycled(final CleanType type, final JunkItem item) {
        // 移出白名单
        new Thread() {
            @Override
            public final void run() {
                try {
                    if (type != null) {
                        // 垃圾文件
                        new StringBuilder("开始将").append(item.label).append("的垃圾文件移出白名单 ...");

                        IgnoreManager.removeFromIgnoreList(item);

                        new StringBuilder().append(item.label).append("的垃圾文件移出白名单成功 !");

                        EventLogger.logJunkFileType("event_junk_general_item_cancel_add");
                    } else {
                        // App 内存
                        (new WhitelistDao(context)).removeUser(item.packageName);
                        EventLogger.logAppType("event_junk_general_item_cancel_add");
                    }
                } catch (Exception ignore) {
                }
            }
        }.start();
    }

    /**
     * 是否有可清理的内存缓存
     *
     * @return 内存缓存大于 0
     */
    @Override
    public final boolean hasMemoryCache() {
        // Reflects the app scan's junkSize until getDescription or getTotalSize replace it with
        // the memory group's selected size.
        boolean success = memoryCacheSize > 0;
        return success;
    }

    /**
     * 展示扫描结果
     */
    @Override
    public final void onScanFinished() {
        // Builds one group per reported clean type, plus a memory cache group from the app scan's
        // items with a null cleanType, then hands off to the main thread. There the total is shown
        // and each group's items are sorted. A worker thread then adds the groups to junkGroups
        // 200 ms apart, announcing each through view.onItemClick with its index. 600 ms after the
        // last one, the selected size of the selected groups goes to showError; if no group
        // arrived, the view gets onCleanComplete and then onCleanFailed.
        final List<JunkGroup> groups = new ArrayList<>();
        if (cleanTypes != null && cleanTypes.size() > 0) {
            for (CleanType type : cleanTypes) {
                JunkGroup group = buildJunkGroup(type);
                if (group != null) groups.add(group);
            }
        }

        // The sort below treats this group, whose cleanType is null, like any other non-Cache
        // group.
        if (scanResult != null && scanResult.items != null && scanResult.items.size() > 0) {
            groups.add(new JunkGroup(App.getInstance().getResources().getString(R.string.clean_type_memory_cache),
                    true, scanResult.items, null));
        }

        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (view != null) {
                    view.onCleaned(totalJunkSize + boostSize);

                    if (groups.size() > 0) {
                        for (JunkGroup junkGroup : groups) {
                            if (junkGroup.cleanType == CleanType.Cache) {
                                // In the Cache group an item labelled exactly "System Cache" goes
                                // ahead of everything. The rest follow by size, largest first:
                                // sizes 10 and 30 compare as 30 before 10.
                                Collections.sort(junkGroup.items, new Comparator<Object>() {
                                    @Override
                                    public final int compare(Object lhs, Object rhs) {
                                        JunkItem l = (JunkItem) lhs;
                                        JunkItem r = (JunkItem) rhs;
                                        if ("System Cache".equals(l.label)) {
                                            return -1;
                                        }
                                        if ("System Cache".equals(r.label)) {
                                            return 1;
                                        }
                                        return Long.compare(r.size, l.size);
                                    }
                                });
                            } else {
                                Collections.sort(junkGroup.items, new Comparator<Object>() {
                                    @Override
                                    public final int compare(Object lhs, Object rhs) {
                                        JunkItem l = (JunkItem) lhs;
                                        JunkItem r = (JunkItem) rhs;
                                        return Long.compare(r.size, l.size);
                                    }
                                });
                            }
                        }

                        if (view != null) {
                            view.onCleaned(totalJunkSize + boostSize);
                            view.onCleanResume();
                        }

                        // Posted, so it runs after the current runnable and before the first group
                        // is added 200 ms later.
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (view != null) {
                                    view.onCleanComplete();
                                }
                            }
                        });

                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                for (final JunkGroup group : groups) {
                                    // Stops feeding groups once destroy has cleared the view.
                                    if (view == null) break;

                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (group == null || handler == null) continue;

                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            // Appended on the main thread, so the index given to
                                            // onItemClick matches the group's position in
                                            // junkGroups.
                                            if (junkGroups == null) {
                                                junkGroups = new ArrayList<>();
                                            }
                                            junkGroups.add(group);
                                            if (view != null) {
                                                view.onItemClick(group, junkGroups.size() - 1);
                                            }
                                        }
                                    });
                                }

                                try {
                                    Thread.sleep(600);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (view != null) {
                                                if (junkGroups != null && junkGroups.size() > 0) {

                                                    long size = 0;
                                                    if (junkGroups != null && junkGroups.size() > 0) {
                                                        for (JunkGroup item : junkGroups) {
                                                            // Only groups still marked selected count, each with
                                                            // the total of its selected items.
                                                            size += item.selected ? item.getSelectedSize() : 0;
                                                        }
                                                    }

                                                    String desc = DisplayUtils.formatSize(size);
                                                    view.showError(desc);
                                                } else {
                                                    view.onCleanComplete();
                                                    view.onCleanFailed();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        // Without new groups, the same ending runs at once without the delays,
                        // judged on whatever junkGroups already holds.
                        if (view != null) {
                            if (junkGroups != null && junkGroups.size() > 0) {

                                long size = 0;
                                if (junkGroups != null && junkGroups.size() > 0) {
                                    for (JunkGroup item : junkGroups) {
                                        size += item.selected ? item.getSelectedSize() : 0;
                                    }
                                }

                                String desc = DisplayUtils.formatSize(size);
                                view.showError(desc);
                            } else {
                                view.onCleanComplete();
                                view.onCleanFailed();
                            }
                        }
                    }
                }
            }
        });
    }
}
