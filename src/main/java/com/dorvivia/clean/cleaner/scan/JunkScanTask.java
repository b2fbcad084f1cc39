/*
 * Base for junk scan tasks started through call. runTask first, under the JunkScanTask class lock,
 * marks the junk type Scanning and sends start messages, also for its clean type when it is the
 * first of that clean type to start and for the whole scan when every other clean type is still
 * Idle. It then runs execute, which calls prepare, onPrepare and doScan unless canceled, outside
 * the lock. A second locked block marks the junk type Scaned and sends clean type and global
 * completion once all their parts are Scaned. Subclasses report progress through resetStatus,
 * completeStatus, addSize and addCount, which update junk type, clean type and global counters
 * together.
 */
package com.dorvivia.clean.cleaner.scan;

import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.model.CleanTypeScanInfo;
import com.dorvivia.clean.cleaner.scan.model.JunkTypeScanInfo;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scan.model.ScanStatus;
import com.dorvivia.clean.cleaner.scan.model.export.ScanInfoExporter;
import com.dorvivia.clean.cleaner.scanutil.RateLimiter;

import java.util.concurrent.Callable;

public abstract class JunkScanTask implements Callable<Void> {

    /**
     * 任务ID
     */
    protected int scanId = 0;
    /**
     * 清理场景
     */
    protected CleanScene scene = null;
    /**
     * 扫描附加参数
     */
    protected Object[] args = null;

    /**
     * 清理类型
     */
    protected CleanType cleanType = null;
    /**
     * 具体的垃圾类型
     */
    protected JunkType junkType = null;
    /**
     * 清理类型扫描信息
     */
    protected CleanTypeScanInfo cleanTypeStatus = null;
    /**
     * 具体的垃圾类型扫描信息
     */
    protected JunkTypeScanInfo junkTypeStatus = null;
    /**
     * 全局扫描信息
     */
    protected ScanModel scanModel = null;
    /**
     * 是否取消
     */
    protected volatile boolean canceled = false;

    /**
     * 当前任务计数器
     */
    private int taskCounter = 0;

    /**
     * Subclasses check logSwitch.tryAcquire() before sending per-item messages, as AppSizeScan
     * does for ItemScanStart.
     */
    protected RateLimiter logSwitch = new RateLimiter();
    protected RateLimiter auxSwitch = new RateLimiter();

    /**
     * 实现Callable接口，执行扫描任务
     */
    @Override
    public Void call() throws Exception {
        return runTask();
    }

    /**
     * Status objects are looked up once here, so scanModel must already hold entries for this junk
     * type and its clean type; a missing one makes runTask throw and return null.
     */
    public JunkScanTask(JunkType junkType, ScanModel scanModel) {
        this.scanModel = scanModel;
        this.junkType = junkType;
        this.junkTypeStatus = scanModel.junkTypeScanInfoMap.get(junkType);
        this.cleanType = junkType.getCleanType();
        this.cleanTypeStatus = scanModel.cleanTypeScanInfoMap.get(cleanType);
    }

    /**
     * 未取消时执行扫描准备及扫描
     */
    protected void execute(){
        // Cancel is checked again before doScan, so a cancel during prepare skips the scan itself.
        if (!canceled) {
            prepare();
            onPrepare();
        }
        if(!canceled) {
            doScan();
        }
    }

    private Void runTask() {
        try {
            // All tasks share one class-wide lock, so the idle checks and status changes of
            // concurrent tasks cannot interleave.
            synchronized (JunkScanTask.class) {

                //--------------------全局更新---------------------
                if(isOthersIdle(junkType)){
                    boolean isScan=true;
                    // The task's own clean type is skipped; the global start is sent only if every
                    // other clean type is also Idle.
                    for (CleanType cleanType1 : scanModel.allCleanTypeList) {
                        if(junkType.getCleanType()!=cleanType1 && scanModel.cleanTypeScanInfoMap.get (cleanType1).status != ScanStatus.Idle){
                            isScan=false;
                            break;
                        }
                    }

                    if (isScan){
                        CleanMessage.TotalScanStart.send(scanId, scene);
                        scanModel.status=ScanStatus.Scanning;
                        new StringBuilder("全局:扫描开始!，包含:").append(scanModel.allCleanTypeList)
                                .append(describe());
                    }
                }


                //----------------清理类型更新--------------------
                if(isOthersIdle(junkType)) {
                    CleanMessage.CleanTypeScanStart.send(scanId, scene, cleanType);
                    cleanTypeStatus.status = ScanStatus.Scanning;
                    new StringBuilder("CleanType=").append(cleanType).append(":扫描开始!").append(describe());
                }

                //--------------具体的垃圾类型更改--------------------
                CleanMessage.JunkTypeScanStart.send(scanId, scene, junkType);
                junkTypeStatus.status = ScanStatus.Scanning;

                new StringBuilder("JunkType=").append(junkType).append(":扫描开始!").append(describe());
            }

            //开始扫描
            try {
                // Runs without the lock so several tasks can scan at the same time.
                execute();
            } catch (Exception e) {
                // A failed scan still goes through the completion steps below.
            }

            synchronized (JunkScanTask.class) {

                //--------------具体的垃圾类型更改--------------------
                CleanMessage.JunkTypeScanComplete.send(scanId, scene, junkType);
                junkTypeStatus.status = ScanStatus.Scaned;
                new StringBuilder("JunkType=").append(junkType).append(":扫描完成!").append(describe())
                        .append(" 扫描状态：").append(junkTypeStatus);

                //----------------清理类型更改--------------------
                if(isOthersScanned(junkType)) {
                    // The General scene gets an export built from scanModel; other scenes get only
                    // the clean type.
                    if(scene==CleanScene.General) {
                        CleanMessage.CleanTypeScanComplete.send(scanId,
                                scene,
                                ScanInfoExporter.buildCleanTypeExport (cleanType, scanModel),
                                scanModel.foundTotalSize);
                    }else{
                        CleanMessage.CleanTypeScanComplete.send(scanId,
                                scene,
                                cleanType,
                                scanModel.foundTotalSize);
                    }
                    cleanTypeStatus.status = ScanStatus.Scaned;
                    new StringBuilder("CleanType=").append(cleanType).append(":扫描完成!").append(describe())
                            .append(" 扫描状态：").append(cleanTypeStatus);
                }

                //--------------------全局更新---------------------
                if(isAllScanned(junkType)){
                    CleanMessage.TotalScanComplete.send(scanId,
                            scene,
                            ScanInfoExporter.buildTotalExport (scanModel));

                    //------------------设置状态--------------------
                    scanModel.status=ScanStatus.Scaned;

                    // A cancel overrides the Scaned states set above for this junk type, its clean
                    // type and the whole scan.
                    if(canceled){
                        junkTypeStatus.status=ScanStatus.Canceled;
                        cleanTypeStatus.status=ScanStatus.Canceled;
                        scanModel.status=ScanStatus.Canceled;
                    }

                    new StringBuilder("全局:扫描完成!").append(describe())
                            .append(" 扫描状态：").append(scanModel);
                }
            }

            return null;
        } catch (Exception e) {
            // Any exception outside the scan ends the task with null, and the remaining status
            // changes are not made.
            return null;
        }
    }

    private String describe() {
        return "(CleanScene=" + scene + ", CleanType=" + cleanType + ", junkType=" + junkType + ")";
    }

    /**
     * 扫描准备完成后调用
     */
    protected void onPrepare() {
    }

    /**
     * 扫描准备
     */
    protected abstract void prepare();

    /**
     * 真正执行扫描
     */
    protected abstract void doScan();

    /**
     * 获取下一个任务的ID
     */
    protected final Integer nextTaskId() {
        // Pre-increment, so ids start at 1 and are counted per task instance.
        return ++taskCounter;
    }

    /**
     * 增加已扫描数量
     */
    protected final void resetStatus(){
        // Called once per finished item, found or not; AppSizeScan compares the junk type's
        // scanned count with its total to decide the scan is done.
        junkTypeStatus.incrementScanedCount ();
        cleanTypeStatus.incrementScanedCount ();
        scanModel.incrementScanedCount ();
    }

    /**
     * 增加已找到数量
     */
    protected final void completeStatus(){
        junkTypeStatus.incrementFoundCount ();
        cleanTypeStatus.incrementFoundCount ();
        scanModel.incrementFoundCount ();
    }

    /**
     * 增加文件大小
     * @param size
     */
    protected final void addSize(long size){
        junkTypeStatus.addFoundSize (size);
        cleanTypeStatus.addFoundSize (size);
        scanModel.addFoundSize (size);
    }

    /**
     * 增加文件数量
     * @param count
     */
    protected final void addCount(int count){
        // Totals set here are what scanned counts are compared with to detect completion.
        junkTypeStatus.addScanItemTotal (count);
        cleanTypeStatus.addScanItemTotal (count);
        scanModel.addScanItemTotal (count);
    }

    /**
     * 当前垃圾类型相关的其它所有垃圾扫描任务的状态都是空闲的?
     */
    private boolean isOthersIdle(JunkType junkType) {

        // Iterates the junk types of the given junk type's clean type, skipping the given one.
        for (JunkType junkType1 : junkType.getCleanType().junkTypes) {
            if (junkType != junkType1 && scanModel.junkTypeScanInfoMap.get (junkType1).status != ScanStatus.Idle) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当前垃圾类型相关的其它所有垃圾扫描任务的状态都是已扫描的?
     */
    private boolean isOthersScanned(JunkType junkType) {
        for (JunkType junkType1 : junkType.getCleanType().junkTypes) {
            if (junkType != junkType1 && scanModel.junkTypeScanInfoMap.get (junkType1).status != ScanStatus.Scaned) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当前垃圾类型相关的所有垃圾类型的扫描任务的状态都是已扫描的？
     */
    private boolean isAllScanned(JunkType junkType){
        if(isOthersScanned(junkType)){
            boolean isAllScanned=true;
            for (CleanType cleanType1 : scanModel.allCleanTypeList) {
                if(junkType.getCleanType() != cleanType1 && scanModel.cleanTypeScanInfoMap.get (cleanType1).status != ScanStatus.Scaned){
                    isAllScanned=false;
                    break;
                }
            }
            return isAllScanned;
        }
        return false;
    }

    /**
     * scanId and scene are read by runTask, execute and the messages, so they are set before call
     * runs.
     */
    public final void setScanId(int scanId) {
        this.scanId = scanId;
    }

    public final void setScene(CleanScene scene) {
        this.scene = scene;
    }

    public final void setArgs(Object[] args) {
        this.args = args;
    }

    /**
     * Only sets the flag; execute, the doScan loop and callbacks check it, and running work is not
     * interrupted.
     */
    public final void cancel() {
        canceled = true;
    }

    public final JunkType getJunkType(){
        return junkType;
    }
}
