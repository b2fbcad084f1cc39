/*
 * Android service that carries the cleaner's ICleanerService interface. onCreate registers the
 * screen-state receiver and, from API 26, a package add/remove/replace receiver. onStartCommand
 * publishes a new stub under "CleanerService" in BinderCache and hands it to the caller's AutoBind
 * stub. Each create method on the stub builds a CleanTask for one scene and caches the task and
 * its ResultReceiver by task id. startScan, startPackageClean, cleanSelected and stopTask find the
 * task only through that id, so a create call must come first.
 */
package com.dorvivia.clean.cleaner.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.dorvivia.clean.cleaner.aidl.ICleanerService;
import com.dorvivia.clean.cleaner.item.JunkRecycleTask;
import com.dorvivia.clean.cleaner.receiver.PackageStatusReceiver;
import com.dorvivia.clean.cleaner.scan.JunkScanTask;
import com.dorvivia.clean.cleaner.scan.optimize.ScanItemOptimizer;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.cleaner.task.CleanTask;
import com.dorvivia.clean.cleaner.task.CleanTaskFactory;
import com.tools.ipc.AutoBind;
import com.tools.ipc.BinderCache;
import com.tools.ipc.IBinderWrapper;

import java.util.Iterator;
import java.util.Map;

/**
 * 清理服务
 */
public class CleanerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // This lets screen-off events start pre-schedule scans while the service process runs.
        ScanItemOptimizer.registerScreenStatusReceiver(this);
        // From Android 8 on, package broadcasts no longer reach the manifest receiver.
        if (Build.VERSION.SDK_INT >= 26) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            registerReceiver(new PackageStatusReceiver(), filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command builds a new stub and replaces the cached "CleanerService" entry.
        CleanerStub service = new CleanerStub();
        IBinder asBinder = service.asBinder();
        BinderCache.getInstance().register("CleanerService", asBinder);
        IBinder lookup = BinderCache.getInstance().lookup("autobinder");
        AutoBind autoBinder = null;
        // A binder found in the cache is used before the intent extra.
        if (lookup != null) {
            // 找到
            autoBinder = AutoBind.AutoBindStub.asInterface(lookup);
        } else {
            if (intent != null && intent.getExtras() != null) {
                IBinderWrapper autoBinderWrapper = intent.getExtras().getParcelable("autobinder");
                if (autoBinderWrapper != null) {
                    // 而且找到autobind重新连接上
                    autoBinder = AutoBind.AutoBindStub.asInterface(autoBinderWrapper.binder);
                }
            }
        }

        if (autoBinder != null) {
            try {
                // This calls CleanServiceManager's connection, which stores the binder and wakes
                // getCleanService. A failure is only printed.
                autoBinder.bind(asBinder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new stub per bind. The stub has no fields, so every instance works through the same
        // CleanTaskFactory calls.
        return new CleanerStub();
    }

    private final class CleanerStub extends ICleanerService.Stub {
        /**
         * 执行一通清理任务
         *
         * @param receiver 执行状态
         * @return taskId
         */
        @Override
        public final int createScanTask(ResultReceiver receiver) throws RemoteException {
            CleanTask task = CleanTaskFactory.createGeneralTask();
            // The task is cached before its id is returned. Later calls such as startScan or
            // cleanSelected find it only through this cache.
            CleanTaskFactory.putTask(task);
            // The receiver is stored under the same id. The run methods below remove it once the
            // task is done.
            CleanTaskFactory.putReceiver(task.taskId, receiver);
            return task.taskId;
        }

        @Override
        public final int addResultReceiver(ResultReceiver receiver) throws RemoteException {
            // Creates a notification task. The receiver is only stored against its id; nothing is
            // registered elsewhere.
            CleanTask task = CleanTaskFactory.createNotificationTask();
            CleanTaskFactory.putTask(task);
            CleanTaskFactory.putReceiver(task.taskId, receiver);
            return task.taskId;
        }

        @Override
        public final int registerReceiver(ResultReceiver receiver) throws RemoteException {
            // Creates a home background task, cached like the others.
            CleanTask task = CleanTaskFactory.createHomeBackgroundTask();
            CleanTaskFactory.putTask(task);
            CleanTaskFactory.putReceiver(task.taskId, receiver);
            return task.taskId;
        }

        /**
         * 系统安装一个新的app
         */
        @Override
        public final int createInstallCleanTask(String packageName, ResultReceiver receiver) throws RemoteException {
            CleanTask task = CleanTaskFactory.createInstallAppTask(packageName);
            CleanTaskFactory.putTask(task);
            CleanTaskFactory.putReceiver(task.taskId, receiver);
            return task.taskId;
        }

        /**
         * 删除一个app
         */
        @Override
        public final int createUninstallCleanTask(String packageName, ResultReceiver receiver) throws RemoteException {
            CleanTask task = CleanTaskFactory.createUnInstallAppTask(packageName);
            CleanTaskFactory.putTask(task);
            CleanTaskFactory.putReceiver(task.taskId, receiver);
            return task.taskId;
        }

        /**
         * 查询垃圾
         */
        @Override
        public final int queryJunk(ResultReceiver receiver) throws RemoteException {
            // Creates the same pre-schedule task that the screen-off receiver scans directly, but
            // caches it for a later startScan.
            CleanTask task = CleanTaskFactory.createPreScheduleTask();
            CleanTaskFactory.putTask(task);
            CleanTaskFactory.putReceiver(task.taskId, receiver);
            return task.taskId;
        }

        @Override
        public final int cancelScanOfApp(String packageName, ResultReceiver receiver)
                throws RemoteException {
            // Creates a pre-install-app task for the package; nothing is cancelled here.
            CleanTask task = CleanTaskFactory.createPreInstallAppTask(packageName);
            CleanTaskFactory.putTask(task);
            CleanTaskFactory.putReceiver(task.taskId, receiver);
            return task.taskId;
        }

        @Override
        public final int queryJunkOfApp(String packageName, ResultReceiver receiver)
                throws RemoteException {
            // Creates a pre-uninstall-app task for the package.
            CleanTask task = CleanTaskFactory.createPreUnInstallAppTask(packageName);
            CleanTaskFactory.putTask(task);
            CleanTaskFactory.putReceiver(task.taskId, receiver);
            return task.taskId;
        }

        @Override
        public final void startScan(int taskId) throws RemoteException {
            CleanTask cleanTask = CleanTaskFactory.getTask(taskId);
            if (cleanTask != null) {
                // Without retainState, the task leaves the cache before scanning, so a second
                // startScan with the same id finds nothing. Its receiver is removed only after
                // scan returns. With retainState, both stay cached for a later cleanSelected or
                // stopTask.
                if (!cleanTask.retainState) {
                    CleanTaskFactory.removeTask(cleanTask);
                }
                cleanTask.scan();
                if (!cleanTask.retainState) {
                    CleanTaskFactory.removeReceiver(taskId);
                }
                return;
            }
            // An unknown id is ignored.
            new StringBuilder("无法从Cache中找到id为").append(taskId).append("的CleanTask");
        }

        @Override
        public final void pauseTask(int taskId) throws RemoteException {
            // Pausing is cleanSelected with null params: the task is removed and recycled.
            cleanSelected(taskId, null);
        }

        @Override
        public final void startPackageClean(int taskId) throws RemoteException {
            CleanTask cleanTask = CleanTaskFactory.getTask(taskId);
            if (cleanTask != null) {
                // Removal, scan, recycling with null params and receiver removal happen in one
                // call, in that order.
                CleanTaskFactory.removeTask(cleanTask);
                cleanTask.scan();
                cleanTask.recycle(null);
                CleanTaskFactory.removeReceiver(taskId);
                return;
            }
            new StringBuilder("无法从Cache中找到id为").append(taskId).append("的CleanTask");
        }

        @Override
        public final void cleanSelected(int taskId, Map params) throws RemoteException {
            CleanTask cleanTask = CleanTaskFactory.getTask(taskId);
            if (cleanTask != null) {
                CleanTaskFactory.removeTask(cleanTask);
                // params may be null, as it is when pauseTask calls this. The task is removed
                // first, so a repeat call with the same id does nothing.
                cleanTask.recycle(params);
                CleanTaskFactory.removeReceiver(taskId);
                return;
            }
            new StringBuilder("无法从Cache中找到id为").append(taskId).append("的CleanTask");
        }

        /**
         * 取消任务中的扫描与回收，并关闭线程池
         */
        @Override
        public final void stopTask(int taskId) throws RemoteException {
            CleanTask cleanTask = CleanTaskFactory.getTask(taskId);
            if (cleanTask != null) {
                // The task leaves the cache at once, so later calls with this id find nothing.
                CleanTaskFactory.removeTask(cleanTask);
                // A finished scan sends nothing more; a running one still reports its completion.
                if (cleanTask.scanTasks == null) {
                    CleanTaskFactory.removeReceiver(taskId);
                }
                try {
                    // Each scan task is cancelled, then each recycle task.
                    Iterator it = CleanUtils.nullToEmpty(cleanTask.scanTasks).iterator();
                    while (it.hasNext()) {
                        ((JunkScanTask) it.next()).cancel();
                    }
                    it = CleanUtils.nullToEmpty(cleanTask.recycleTasks).iterator();
                    while (it.hasNext()) {
                        ((JunkRecycleTask) it.next()).cancel();
                    }
                    if (cleanTask.scanExecutor != null) {
                        // shutdownNow drops queued scans and interrupts running ones, while
                        // shutdown lets recycling that was already submitted finish.
                        cleanTask.scanExecutor.shutdownNow();
                    }
                    if (cleanTask.recycleExecutor != null) {
                        cleanTask.recycleExecutor.shutdown();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
