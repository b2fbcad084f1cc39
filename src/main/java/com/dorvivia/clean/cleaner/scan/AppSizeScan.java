/*
 * Measures the cache size of each package returned by CleanUtils.getOtherPackageNames() and
 * records each one above a threshold as junk. prepare builds one ScanItem per package, onPrepare
 * adds their count to the scan totals, and doScan calls getPackageSizeInfo through reflection for
 * every package with one shared CacheSizeObserver. Results arrive later in that observer, which
 * updates the counters through the owning task and releases latch, on which doScan blocks, once
 * the scanned count reaches the total; a 35 second timer also releases it.
 */
package com.dorvivia.clean.cleaner.scan;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.JunkInfo;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.model.ScanModel;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.cleaner.task.CleanSwitches;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * desc:   应用缓存大小扫描
 */
public final class AppSizeScan extends JunkScanTask {

    private List<ScanItem> items = new ArrayList<ScanItem>();
    private PackageManager packageManager = App.getInstance().getPackageManager();

    private CountDownLatch latch = new CountDownLatch(1);

    public AppSizeScan(JunkType junkType, ScanModel scanModel) {
        super(junkType, scanModel);
    }

    @Override
    public final void execute() {
        // In any other scene prepare and doScan are skipped, but runTask still sends the start and
        // completion messages, with no items counted.
        if (scene == CleanScene.General
                || scene == CleanScene.Home_Background
                || scene == CleanScene.Notification) {

            //扫描
            super.execute();
        }
    }

    @Override
    protected final void prepare() {
        for (String packageName : CleanUtils.getOtherPackageNames()) {
            // Both id and content hold the package name; content is what goes to
            // getPackageSizeInfo and into ItemScanStart.
            items.add(new ScanItem(packageName, packageName));
        }
    }

    @Override
    protected final void onPrepare() {
        // The observer compares the scanned count against the total added here to detect the last
        // callback.
        addCount(items.size());
    }

    @Override
    protected final void doScan() {
        // With no other package there is no query, so no callback would release the latch.
        if (items.isEmpty()) {
            return;
        }
        try {
            IPackageStatsObserver.Stub observer = new CacheSizeObserver(this);
            // The method is looked up on the runtime class of the PackageManager instance; if it
            // is absent, the exception is caught below and doScan returns without waiting.
            Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            for (ScanItem item : items) {

                // A cancel stops issuing queries and returns at once without waiting on the latch.
                if (canceled) {
                    return;
                }

                if (logSwitch.tryAcquire()) {
                    CleanMessage.ItemScanStart.send(scanId,
                            scene,
                            item.content);
                }
                // The call only starts the query; its size arrives later through
                // onGetStatsCompleted.
                method.invoke(packageManager, item.content, observer);
            }

            //安全起见
            Timer timer=new Timer();
            // If some callbacks never arrive, the scanned count never reaches the total, so this
            // releases the wait after 35 seconds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if(latch!=null){
                            latch.countDown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },35*1000);

            latch.await();
            // Stops the timer's thread once the wait ends, whichever side released it.
            timer.cancel();

        } catch (InterruptedException e) {
        } catch (Exception e) {}
    }

    //-------------------内部类---------------------
    /**
     * 获取应用缓存大小的回调
     */
    private static final class CacheSizeObserver extends IPackageStatsObserver.Stub{

        private AppSizeScan owner = null;

        public CacheSizeObserver(AppSizeScan screeningAppScan) {
            this.owner = screeningAppScan;
        }

        //当packName存在时，该方法被回调
        @Override
        public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) throws RemoteException {
            try {
                // The finally block still runs after this return, so a canceled result counts as
                // scanned.
                if(owner.canceled){
                    return;
                }

                if (succeeded) {
                    //缓存大小
                    long cacheSize = 0L;
                    // Example: cacheSize 8000 and externalCacheSize 6000 give 14000 with
                    // scanAppCache on, which passes the 12288 check below; with it off only 6000
                    // counts and the package is not recorded.
                    if (CleanSwitches.scanAppCache) {
                        cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
                    } else {
                        cacheSize = packageStats.externalCacheSize;
                    }

                    //缓存大小超过阈值时记录
                    if (cacheSize > 12288) {
                        // Each recorded package gets a fresh id from nextTaskId and is stored
                        // under it in groupInfoMap; completeStatus and addSize then raise the
                        // found count and size at junk type, clean type and global level.
                        Integer id = owner.nextTaskId();
                        JunkInfo junkInfo = new JunkInfo();
                        junkInfo.id = id;
                        junkInfo.content = packageStats.packageName;
                        junkInfo.size = cacheSize;
                        junkInfo.description = "System Cache";
                        owner.junkTypeStatus.groupInfoMap.put(id, junkInfo);

                        //完成扫描
                        owner.completeStatus();
                        //添加扫描文件大小，包括垃圾大小
                        owner.addSize(cacheSize);
                    }
                } else {
                    new StringBuilder("获取").append(owner.junkType).append("  packageName：")
                            .append(packageStats.packageName).append("大小失败，packageStats:")
                            .append(packageStats);
                }

            } catch (Exception e) {
            }
            finally {
                //完成文件状态
                owner.resetStatus();
            }

            //判断文件是否扫描完成
            if (owner.junkTypeStatus.scanedCount == owner.junkTypeStatus.scanItemTotalCount ) {
                // Reached when the scanned count, raised in the finally block for each callback,
                // equals the total from onPrepare; with 40 packages the 40th result releases
                // doScan.
                owner.latch.countDown();
                //置空，释放内存
                owner = null;
            }

        }
    }
}
