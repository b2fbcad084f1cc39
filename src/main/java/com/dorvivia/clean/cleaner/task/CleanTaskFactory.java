/*
 * Builds CleanTasks for each cleaning scene with a fixed list of clean types, and keeps static
 * registries of tasks and result receivers keyed by task id. Each create method bumps a shared
 * counter, so ids start at 1 and rise by one per task, whether or not the task is ever stored.
 * Tasks are not registered on creation; callers put and remove them explicitly. Only the
 * InstallApp, UnInstallApp and General tasks keep their scan state so that a recycle can follow;
 * every task has optimize set.
 */
package com.dorvivia.clean.cleaner.task;

import android.os.ResultReceiver;

import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.CleanType;

import java.util.HashMap;
import java.util.Map;

public final class CleanTaskFactory {
    private static Map<Integer, CleanTask> sessions = new HashMap();
    private static Map<Integer, ResultReceiver> receivers = new HashMap();
    /**
     * Last id handed out; it is never reset, so a new task never reuses the id of an earlier one.
     */
    private static int nextId = 0;

    /**
     * Scans only APK files, with the package name as the only scene argument, and keeps the state
     * so recycle() can follow.
     */
    public static CleanTask createInstallAppTask(String packageName) {
        nextId++;
        CleanTask cleanTask = new CleanTask();
        cleanTask.taskId = nextId;
        cleanTask.scene = CleanScene.InstallApp;
        cleanTask.sceneArgs = new Object[]{packageName};
        cleanTask.cleanTypes = new CleanType[]{CleanType.APK};
        cleanTask.retainState = true;
        cleanTask.optimize = true;
        return cleanTask;
    }

    /**
     * Covers Cache, Residual and AD for the package, but not APK files.
     */
    public static CleanTask createUnInstallAppTask(String packageName) {
        nextId++;
        CleanTask cleanTask = new CleanTask();
        cleanTask.taskId = nextId;
        cleanTask.scene = CleanScene.UnInstallApp;
        cleanTask.sceneArgs = new Object[]{packageName};
        cleanTask.cleanTypes = new CleanType[]{CleanType.Cache, CleanType.Residual, CleanType.AD};
        cleanTask.retainState = true;
        cleanTask.optimize = true;
        return cleanTask;
    }

    /**
     * Covers all four clean types, with no scene arguments.
     */
    public static CleanTask createGeneralTask() {
        nextId++;
        CleanTask cleanTask = new CleanTask();
        cleanTask.taskId = nextId;
        cleanTask.scene = CleanScene.General;
        cleanTask.sceneArgs = new Object[0];
        cleanTask.cleanTypes = new CleanType[]{CleanType.Cache, CleanType.Residual, CleanType.AD, CleanType.APK};
        cleanTask.retainState = true;
        cleanTask.optimize = true;
        return cleanTask;
    }

    /**
     * Same setup as the home background task except for the scene; it skips Residual and drops its
     * scan state after scanning.
     */
    public static CleanTask createNotificationTask() {
        nextId++;
        CleanTask cleanTask = new CleanTask();
        cleanTask.taskId = nextId;
        cleanTask.scene = CleanScene.Notification;
        cleanTask.sceneArgs = new Object[0];
        cleanTask.cleanTypes = new CleanType[]{CleanType.Cache, CleanType.AD, CleanType.APK};
        cleanTask.retainState = false;
        cleanTask.optimize = true;
        return cleanTask;
    }

    public static CleanTask createHomeBackgroundTask() {
        nextId++;
        CleanTask cleanTask = new CleanTask();
        cleanTask.taskId = nextId;
        cleanTask.scene = CleanScene.Home_Background;
        cleanTask.sceneArgs = new Object[0];
        cleanTask.cleanTypes = new CleanType[]{CleanType.Cache, CleanType.AD, CleanType.APK};
        cleanTask.retainState = false;
        cleanTask.optimize = true;
        return cleanTask;
    }

    /**
     * Because this is a Pre_ scene, CleanTask scans it on a single thread, and the state is
     * dropped after the scan.
     */
    public static CleanTask createPreScheduleTask() {
        nextId++;
        CleanTask cleanTask = new CleanTask();
        cleanTask.taskId = nextId;
        cleanTask.scene = CleanScene.Pre_Schedule;
        cleanTask.sceneArgs = new Object[0];
        cleanTask.cleanTypes = new CleanType[]{CleanType.Cache, CleanType.Residual, CleanType.AD};
        cleanTask.retainState = false;
        cleanTask.optimize = true;
        return cleanTask;
    }

    /**
     * Same clean types as the pre-schedule task, plus the package name as the scene argument.
     */
    public static CleanTask createPreInstallAppTask(String packageName) {
        nextId++;
        CleanTask cleanTask = new CleanTask();
        cleanTask.taskId = nextId;
        cleanTask.scene = CleanScene.Pre_InstallApp;
        cleanTask.sceneArgs = new Object[]{packageName};
        cleanTask.cleanTypes = new CleanType[]{CleanType.Cache, CleanType.Residual, CleanType.AD};
        cleanTask.retainState = false;
        cleanTask.optimize = true;
        return cleanTask;
    }

    public static CleanTask createPreUnInstallAppTask(String packageName) {
        nextId++;
        CleanTask cleanTask = new CleanTask();
        cleanTask.taskId = nextId;
        cleanTask.scene = CleanScene.Pre_UnInstallApp;
        cleanTask.sceneArgs = new Object[]{packageName};
        cleanTask.cleanTypes = new CleanType[]{CleanType.Cache, CleanType.Residual, CleanType.AD};
        cleanTask.retainState = false;
        cleanTask.optimize = true;
        return cleanTask;
    }

    /**
     * Stores the task under its id and returns the task that was stored under that id before, or
     * null. A task with the same id replaces the earlier one.
     */
    public static CleanTask putTask(CleanTask cleanTask) {
        return sessions.put(Integer.valueOf(cleanTask.taskId), cleanTask);
    }

    public static CleanTask getTask(int taskId) {
        return sessions.get(Integer.valueOf(taskId));
    }

    /**
     * Removes whatever task is stored under this task's id, even if it is a different instance.
     */
    public static void removeTask(CleanTask cleanTask) {
        sessions.remove(Integer.valueOf(cleanTask.taskId));
    }

    public static void removeReceiver(int taskId) {
        receivers.remove(Integer.valueOf(taskId));
    }

    /**
     * A null receiver is ignored and gives null without touching an existing entry; otherwise the
     * call returns the receiver it replaced.
     */
    public static ResultReceiver putReceiver(int taskId, ResultReceiver resultReceiver) {
        if (resultReceiver == null) {
            return null;
        }
        return receivers.put(Integer.valueOf(taskId), resultReceiver);
    }

    /**
     * Null when no receiver is stored for the id.
     */
    public static ResultReceiver getReceiver(int taskId) {
        return receivers.get(Integer.valueOf(taskId));
    }
}
