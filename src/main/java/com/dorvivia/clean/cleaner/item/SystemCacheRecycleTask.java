/*
 * Recycles system cache junk for one junk type, and only in the General scene. When the
 * CleanSwitches.scanAppCache switch is on, it first asks PackageManager through reflection to free
 * as much cache storage as it can. If that call fails, it turns the switch off and logs a one-time
 * event. It then deletes each junk entry's external cache directory, derived from this app's own
 * external cache path. Sizes and counters are recorded as in the file task, but without whitelist
 * or ignore checks.
 */
package com.dorvivia.clean.cleaner.item;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.JunkInfo;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.recycle.model.RecyModel;
import com.dorvivia.clean.cleaner.task.CleanSwitches;
import com.dorvivia.clean.track.EventLogger;

import java.io.File;

public final class SystemCacheRecycleTask extends JunkRecycleTask {
    private PackageManager packageManager = App.getInstance().getPackageManager();

    public SystemCacheRecycleTask(JunkType junkType, RecyModel session) {
        super(junkType, session);
    }

    @Override
    protected final void runRecycle() {
        // In other scenes no items are recycled, though the base still posts start and complete
        // messages.
        if (this.scene == CleanScene.General) {
            super.runRecycle();
        }
    }

    @Override
    protected final void recycleItems() {
        if (CleanSwitches.scanAppCache) {
            // The request asks to free Long.MAX_VALUE bytes, i.e. as much as possible. The
            // observer ignores its callback, so cleaning goes on without waiting for the result.
            try {
                // Hidden PackageManager API, reached by reflection, to free internal app caches
                this.packageManager.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class).invoke(this.packageManager, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                    @Override
                    public final void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                    }
                });
            } catch (Exception e) {
                (new String[1])[0] = "系统内部缓存清理失败！";
                // The switch is static, so after one failure later recycles skip the reflective
                // call.
                CleanSwitches.scanAppCache = false;
                // Reflection wraps a thrown SecurityException in InvocationTargetException, so the
                // cause is checked too.
                if ((e instanceof SecurityException) || (e.getCause() instanceof SecurityException)) {
                    EventLogger.logUniqueEvent("event_junk_clean_sys_inner_cache_permission_failed");
                } else {
                    EventLogger.logUniqueEvent("event_junk_clean_sys_inner_cache_exception_failed");
                }
            }
        }
        // If there is no external cache directory, getAbsolutePath throws here and every entry is
        // skipped with no counters moved.
        try {
            // Example: if this path is .../Android/data/P/cache and an entry's content is Q, the
            // directory deleted is .../Android/data/Q/cache.
            String externalCacheDir = App.getInstance().getExternalCacheDir().getAbsolutePath();
            String packageName = App.getInstance().getPackageName();
            for (JunkInfo junk : this.junkTypeState.junkItems.values()) {
                try {
                    if (this.canceled) {
                        return;
                    }
                    if (this.progress.tryAcquire()) {
                        CleanMessage.ItemRecyStart.post(this.taskId, this.scene);
                    }
                    // false and null switch off the whitelist and ignore-list checks for these
                    // directories.
                    FileJunkRecycleTask.recycle(new File(externalCacheDir.replace(packageName, junk.content)), false, null, this.junkType);
                    trimTo(junk.size);
                } catch (Exception e2) {
                    (new String[1])[0] = "垃圾回收失败，信息：" + junk;
                } finally {
                    // Counters advance for every visited entry, including failures and the
                    // canceled return.
                    resetCounters();
                }
            }
        } catch (Exception e3) {
        }
    }
}
