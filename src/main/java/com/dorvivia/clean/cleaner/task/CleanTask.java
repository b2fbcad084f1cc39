/*
 * Runs one clean job in two phases that share state through the task's fields. scan() fills a
 * ScanModel by running one scanner per junk type of each requested clean type on an executor and
 * waiting for every submitted scanner. recycle() then builds a RecyModel from that scan result,
 * either from everything found or from ids the caller picked, and runs one recycler per junk type
 * on a single thread. Because recycle() reads scanModel, it has to follow a scan() made with
 * retainState true; otherwise scan() has already dropped the model. CleanTaskFactory sets the
 * configuration fields before either call.
 */
package com.dorvivia.clean.cleaner.task;

import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkInfo;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.item.FileJunkRecycleTask;
import com.dorvivia.clean.cleaner.item.JunkRecycleTask;
import com.dorvivia.clean.cleaner.item.SystemCacheRecycleTask;
import com.dorvivia.clean.cleaner.recycle.model.CleanTypeRecyInfo;
import com.dorvivia.clean.cleaner.recycle.model.JunkTypeRecyInfo;
import com.dorvivia.clean.cleaner.recycle.model.RecyModel;
import com.dorvivia.clean.cleaner.recycle.model.RecyStatus;
import com.dorvivia.clean.cleaner.scan.ApkFileScanner;
import com.dorvivia.clean.cleaner.scan.LogScanner;
import com.dorvivia.clean.cleaner.scan.AppCacheScanner;
import com.dorvivia.clean.cleaner.scan.TempFileScanner;
import com.dorvivia.clean.cleaner.scan.AppDataScanner;
import com.dorvivia.clean.cleaner.scan.AdScanner;
import com.dorvivia.clean.cleaner.scan.AppSizeScan;
import com.dorvivia.clean.cleaner.scan.JunkScanTask;
import com.dorvivia.clean.cleaner.scan.JunkScanner;
import com.dorvivia.clean.cleaner.scan.model.CleanTypeScanInfo;
import com.dorvivia.clean.cleaner.scan.model.JunkTypeScanInfo;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scan.model.ScanStatus;
import com.dorvivia.clean.cleaner.scan.optimize.ScanStatusUpdater;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CleanTask {
    /**
     * Set by CleanTaskFactory from its counter; passed to every scanner and recycler and used as
     * the key in the factory's task and receiver maps.
     */
    public int taskId = 0;
    CleanScene scene = null;
    /**
     * Holds the package name for the install and uninstall scenes and is empty otherwise; only
     * scanners receive it, recyclers do not.
     */
    Object[] sceneArgs = null;
    /**
     * Order matters: scanners and recyclers are created and submitted in this order, and the
     * recycle model lists clean types in it.
     */
    CleanType[] cleanTypes = null;
    /**
     * When true, scan() keeps scanModel and the scan executor alive after it returns, so a later
     * recycle() can read the found items; when false, both are dropped.
     */
    public boolean retainState = false;
    boolean optimize = false;
    /**
     * One instance shared by every scanner of this task, so with the ten-thread pool several
     * scanners write into it at once. It is replaced by null after scan() unless retainState is
     * set, and at the end of recycle().
     */
    private ScanModel scanModel = new ScanModel();
    /**
     * Holds only the scanners actually submitted; its size is the number of results scan() waits
     * for.
     */
    public List<JunkScanTask> scanTasks = new ArrayList();
    public ExecutorService scanExecutor = null;
    /**
     * Shared by every recycler of this task and filled by buildRecyModel before any recycler is
     * submitted.
     */
    private RecyModel recyModel = new RecyModel();
    public List<JunkRecycleTask> recycleTasks = new ArrayList();
    public ExecutorService recycleExecutor = null;

    /**
     * Rebuilds the scan model, submits every scanner, blocks until each submitted one has
     * finished, then hands the scanners to the optional status updater. Any exception ends the
     * scan early and only shuts the executor down.
     */
    public final void scan() {
        try {
            new StringBuilder("开始扫描：cleanScene = ").append(this.scene).append(" cleanTypes = ").append(Arrays.toString(this.cleanTypes));
            buildScanModel();
            // Pre_ scenes scan on one thread, so their scanners run one after another. Other
            // scenes get ten threads; a General task has 2+2+2+1 = 7 scanners, so all of them can
            // run at once.
            if (this.scene == CleanScene.Pre_Schedule || this.scene == CleanScene.Pre_InstallApp || this.scene == CleanScene.Pre_UnInstallApp) {
                this.scanExecutor = Executors.newSingleThreadExecutor();
            } else {
                this.scanExecutor = Executors.newFixedThreadPool(10);
            }
            // The completion service returns futures in the order tasks finish, not the order they
            // were submitted, so the wait loop below only needs the count.
            ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(this.scanExecutor);
            for (CleanType cleanType : this.cleanTypes) {
                for (JunkScanTask scanner : createScanTasks(cleanType)) {
                    // Once the executor is shut down, remaining scanners are neither submitted nor
                    // added to scanTasks, so the wait loop does not wait for them.
                    if (!this.scanExecutor.isShutdown()) {
                        this.scanTasks.add(scanner);
                        executorCompletionService.submit(scanner);
                    }
                }
            }
            // Takes exactly one finished future per submitted scanner; a scanner's exception or an
            // interrupt is swallowed so the rest are still awaited.
            for (int i = 0; i < this.scanTasks.size(); i++) {
                try {
                    executorCompletionService.take().get();
                } catch (Exception e) {
                }
            }
            logScanResult(this.scanTasks);
            if (this.optimize) {
                // Runs only after every submitted scanner has finished, so the updater sees
                // complete results.
                new ScanStatusUpdater(this.scene, this.sceneArgs, this.scanTasks).start();
            }
            // The scanners can be submitted only once per task, because the list is gone from here
            // on.
            this.scanTasks = null;
            if (this.retainState) {
                return;
            }
            // Without retainState the results are discarded and the pool is shut down here, so
            // recycle() cannot follow this scan.
            this.scanModel = null;
            this.scanExecutor.shutdown();
            this.scanExecutor = null;
        } catch (Exception e2) {
            // On failure the executor is shut down, but scanModel and the other fields are left as
            // they were.
            if (this.scanExecutor != null) {
                this.scanExecutor.shutdown();
            }
        }
    }

    /**
     * Summarises, per junk type, how many items each JunkScanner describes; other scanner kinds
     * are left out.
     */
    private void logScanResult(List<JunkScanTask> list) {
        StringBuilder sb = new StringBuilder();
        if (CleanUtils.isNotEmptyCollection(list)) {
            for (JunkScanTask scanner : list) {
                // Only JunkScanner offers describe(); the logged number is the size of the
                // collection it returns.
                if (scanner instanceof JunkScanner) {
                    sb.append("\n");
                    sb.append(scanner.getJunkType() + ":" + ((JunkScanner) scanner).describe().size());
                }
            }
        }
        new StringBuilder("参与扫描").append(this.scene).append("的扫描项信息为:").append(sb.toString());
    }

    /**
     * Resets the shared scan model and registers, in cleanTypes order, one Idle summary per clean
     * type and one per junk type it contains, before any scanner starts. buildRecyModel later
     * reads these same summaries by key.
     */
    private void buildScanModel() {
        this.scanModel.reset();
        for (CleanType cleanType : this.cleanTypes) {
            this.scanModel.allCleanTypeList.add(cleanType);
            CleanTypeScanInfo cleanTypeScanInfo = new CleanTypeScanInfo();
            cleanTypeScanInfo.status = ScanStatus.Idle;
            cleanTypeScanInfo.cleanType = cleanType;
            this.scanModel.cleanTypeScanInfoMap.put(cleanType, cleanTypeScanInfo);
            for (JunkType junkType : cleanType.junkTypes) {
                JunkTypeScanInfo junkTypeScanInfo = new JunkTypeScanInfo();
                junkTypeScanInfo.status = ScanStatus.Idle;
                junkTypeScanInfo.junkType = junkType;
                this.scanModel.junkTypeScanInfoMap.put(junkType, junkTypeScanInfo);
            }
        }
    }

    /**
     * Gives each clean type its fixed scanners, one per junk type: Cache gets AppSizeScan for
     * SystemCache and AppCacheScanner, Residual gets app data and temp files, AD gets ads and
     * logs, APK gets APK files. Every scanner shares scanModel and gets the task id, scene and
     * scene arguments.
     */
    private JunkScanTask[] createScanTasks(CleanType cleanType) {
        JunkScanTask[] scanners = null;
        if (cleanType == CleanType.Cache) {
            scanners = new JunkScanTask[]{new AppSizeScan(JunkType.SystemCache, this.scanModel), new AppCacheScanner(JunkType.AppCache, this.scanModel)};
        } else if (cleanType == CleanType.Residual) {
            scanners = new JunkScanTask[]{new AppDataScanner(JunkType.AppData, this.scanModel), new TempFileScanner(JunkType.TempFile, this.scanModel)};
        } else if (cleanType == CleanType.AD) {
            scanners = new JunkScanTask[]{new AdScanner(JunkType.AD, this.scanModel), new LogScanner(JunkType.Log, this.scanModel)};
        } else if (cleanType == CleanType.APK) {
            scanners = new JunkScanTask[]{new ApkFileScanner(JunkType.APK, this.scanModel)};
        }
        // Any other clean type leaves the array null, so this loop throws a NullPointerException
        // that scan()'s catch absorbs.
        for (JunkScanTask scanner : scanners) {
            scanner.setScanId(this.taskId);
            scanner.setScene(this.scene);
            scanner.setArgs(this.sceneArgs);
        }
        return scanners;
    }

    /**
     * Recycles the chosen junk. A null map means everything the scan found; otherwise the map
     * gives junk ids per junk type. Recyclers run one at a time in cleanTypes order. Afterwards
     * both models are released and both executors shut down, leaving the task with no scan or
     * recycle state. Any exception is swallowed.
     */
    public final void recycle(Map<JunkType, List<Integer>> map) {
        try {
            new StringBuilder("开始回收 cleanTypes = ").append(Arrays.toString(this.cleanTypes));
            // Needs the scanModel kept by a retainState scan. If it is null, buildRecyModel throws
            // as soon as it reads from it (a null map, or any entry in the map), and recycle()
            // ends in the catch before any recycler runs.
            buildRecyModel(map);
            // A single thread, so two recyclers never work at the same time.
            this.recycleExecutor = Executors.newSingleThreadExecutor();
            ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(this.recycleExecutor);
            for (CleanType cleanType : this.cleanTypes) {
                for (JunkRecycleTask recycler : createRecycleTasks(cleanType)) {
                    // As in scan(), a shut-down executor stops further submissions, and skipped
                    // recyclers are not counted in the wait below.
                    if (!this.recycleExecutor.isShutdown()) {
                        this.recycleTasks.add(recycler);
                        executorCompletionService.submit(recycler);
                    }
                }
            }
            // Waits for one finished future per submitted recycler, ignoring each failure.
            for (int i = 0; i < this.recycleTasks.size(); i++) {
                try {
                    executorCompletionService.take().get();
                } catch (Exception e) {
                }
            }
            this.recycleTasks.clear();
            // Teardown also shuts down the scan executor a retainState scan left running, since
            // nothing else here closes it.
            this.scanModel = null;
            if (this.scanExecutor != null) {
                this.scanExecutor.shutdown();
            }
            this.scanExecutor = null;
            this.recyModel = null;
            this.recycleExecutor.shutdown();
            this.recycleExecutor = null;
        } catch (Exception e2) {
        }
    }

    /**
     * Mirrors createScanTasks: SystemCache has its own recycler and every other junk type uses
     * FileJunkRecycleTask. Keep the two mappings in step.
     */
    private JunkRecycleTask[] createRecycleTasks(CleanType cleanType) {
        JunkRecycleTask[] recyclers = null;
        if (cleanType == CleanType.Cache) {
            recyclers = new JunkRecycleTask[]{new SystemCacheRecycleTask(JunkType.SystemCache, this.recyModel), new FileJunkRecycleTask(JunkType.AppCache, this.recyModel)};
        } else if (cleanType == CleanType.Residual) {
            recyclers = new JunkRecycleTask[]{new FileJunkRecycleTask(JunkType.AppData, this.recyModel), new FileJunkRecycleTask(JunkType.TempFile, this.recyModel)};
        } else if (cleanType == CleanType.AD) {
            recyclers = new JunkRecycleTask[]{new FileJunkRecycleTask(JunkType.AD, this.recyModel), new FileJunkRecycleTask(JunkType.Log, this.recyModel)};
        } else if (cleanType == CleanType.APK) {
            recyclers = new JunkRecycleTask[]{new FileJunkRecycleTask(JunkType.APK, this.recyModel)};
        }
        // Unlike scanners, recyclers get no scene arguments.
        for (JunkRecycleTask recycler : recyclers) {
            recycler.setTaskId(this.taskId);
            recycler.setScene(this.scene);
        }
        return recyclers;
    }

    /**
     * Resets recyModel and fills it in one of two ways, depending on whether the caller selected
     * specific items.
     */
    private void buildRecyModel(Map<JunkType, List<Integer>> map) {
        this.recyModel.reset();
        // With no selection, the figures are copied from the scan summaries, and each junk type's
        // junkItems becomes the scan's own groupInfoMap, so the recycle model shares the found
        // items rather than copying them.
        if (map == null) {
            this.recyModel.totalCount = this.scanModel.scanedCount;
            this.recyModel.totalSize = this.scanModel.foundTotalSize;
            this.recyModel.cleanTypes = Arrays.asList(this.cleanTypes);
            for (CleanType cleanType : this.cleanTypes) {
                CleanTypeRecyInfo cleanTypeRecyInfo = new CleanTypeRecyInfo();
                cleanTypeRecyInfo.status = RecyStatus.Idle;
                cleanTypeRecyInfo.cleanType = cleanType;
                // The scan summaries exist for every clean and junk type here, because
                // buildScanModel registered them from the same cleanTypes.
                cleanTypeRecyInfo.totalCount = this.scanModel.cleanTypeScanInfoMap.get(cleanType).foundCount;
                cleanTypeRecyInfo.totalSize = this.scanModel.cleanTypeScanInfoMap.get(cleanType).foundTotalSize;
                this.recyModel.cleanTypeInfos.put(cleanType, cleanTypeRecyInfo);
                for (JunkType junkType : cleanType.junkTypes) {
                    JunkTypeRecyInfo junkTypeRecyInfo = new JunkTypeRecyInfo();
                    junkTypeRecyInfo.status = RecyStatus.Idle;
                    junkTypeRecyInfo.junkType = junkType;
                    junkTypeRecyInfo.totalCount = this.scanModel.junkTypeScanInfoMap.get(junkType).foundCount;
                    junkTypeRecyInfo.totalSize = this.scanModel.junkTypeScanInfoMap.get(junkType).foundTotalSize;
                    junkTypeRecyInfo.junkItems = this.scanModel.junkTypeScanInfoMap.get(junkType).groupInfoMap;
                    this.recyModel.junkTypeInfos.put(junkType, junkTypeRecyInfo);
                }
            }
            return;
        }
        // With a selection, every summary starts at zero with its own empty junkItems map, and the
        // loop below adds the selected items.
        this.recyModel.cleanTypes = Arrays.asList(this.cleanTypes);
        for (CleanType cleanType : this.cleanTypes) {
            CleanTypeRecyInfo cleanTypeRecyInfo = new CleanTypeRecyInfo();
            cleanTypeRecyInfo.status = RecyStatus.Idle;
            cleanTypeRecyInfo.cleanType = cleanType;
            this.recyModel.cleanTypeInfos.put(cleanType, cleanTypeRecyInfo);
            for (JunkType junkType : cleanType.junkTypes) {
                JunkTypeRecyInfo junkTypeRecyInfo = new JunkTypeRecyInfo();
                junkTypeRecyInfo.status = RecyStatus.Idle;
                junkTypeRecyInfo.junkType = junkType;
                this.recyModel.junkTypeInfos.put(junkType, junkTypeRecyInfo);
            }
        }
        // Only the junk items selected by id are counted towards the recycle totals.
        for (Map.Entry<JunkType, List<Integer>> entry : map.entrySet()) {
            JunkType junkType = entry.getKey();
            // Each key in the selection must be a junk type of one of this task's clean types;
            // otherwise these lookups return null, the method throws, and recycle() swallows it.
            CleanType cleanType = junkType.getCleanType();
            JunkTypeRecyInfo junkTypeRecyInfo = this.recyModel.junkTypeInfos.get(junkType);
            CleanTypeRecyInfo cleanTypeRecyInfo = this.recyModel.cleanTypeInfos.get(cleanType);
            Map<Integer, JunkInfo> scannedJunks = this.scanModel.junkTypeScanInfoMap.get(junkType).groupInfoMap;
            for (Integer junkId : entry.getValue()) {
                // An id the scan did not find is skipped and adds nothing. For example, selecting
                // APK ids 3 and 7 when only 3 was found with size 2048 leaves the APK summary, its
                // clean type and the whole model each at count 1 and size 2048.
                JunkInfo junkInfo = scannedJunks.get(junkId);
                if (junkInfo != null) {
                    // Each found item is added at all three levels, so the model totals equal the
                    // sum over clean types, and each clean type's totals equal the sum over its
                    // junk types.
                    this.recyModel.countTotal();
                    this.recyModel.addTotalSize(junkInfo.size);
                    cleanTypeRecyInfo.countTotal();
                    cleanTypeRecyInfo.addTotalSize(junkInfo.size);
                    junkTypeRecyInfo.countTotal();
                    junkTypeRecyInfo.addTotalSize(junkInfo.size);
                    junkTypeRecyInfo.junkItems.put(junkId, junkInfo);
                } else {
                    new StringBuilder("异常，无法根据 junkType = ").append(junkType).append(", junkId = ").append(junkId).append(" 找到扫描出的垃圾信息！");
                }
            }
        }
    }
}
