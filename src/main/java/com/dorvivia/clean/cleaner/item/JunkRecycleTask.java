/*
 * Base for Callables that each recycle one junk type within a shared RecyModel session. Status is
 * tracked at three levels: the junk type, its clean type and the whole session. call takes a
 * class-wide lock to decide whether this task is first of its clean type or of the session, then
 * posts the matching start messages and sets Recycling. It runs the subclass's recycleItems
 * outside the lock. It then relocks to mark completion, posting the complete messages if it is
 * last of its clean type or of the session. The last task also schedules a retry for undeletable
 * files.
 */
package com.dorvivia.clean.cleaner.item;

import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.recycle.delete.JunkFileDeleter;
import com.dorvivia.clean.cleaner.recycle.delete.JunkFileDeleterTimerTask;
import com.dorvivia.clean.cleaner.recycle.model.CleanTypeRecyInfo;
import com.dorvivia.clean.cleaner.recycle.model.JunkTypeRecyInfo;
import com.dorvivia.clean.cleaner.recycle.model.RecyModel;
import com.dorvivia.clean.cleaner.recycle.model.RecyStatus;
import com.dorvivia.clean.cleaner.scanutil.RateLimiter;

import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.Callable;

public abstract class JunkRecycleTask implements Callable {
    /**
     * taskId and scene should be set through the setters before call; they are only carried in
     * posted messages.
     */
    protected int taskId = 0;
    protected CleanType cleanType = null;
    protected CleanScene scene = null;
    protected JunkType junkType = null;
    protected RecyModel session = null;
    protected CleanTypeRecyInfo cleanTypeState = null;
    protected JunkTypeRecyInfo junkTypeState = null;
    protected boolean canceled = false;
    /**
     * Lets subclasses throttle per-item ItemRecyStart events.
     */
    protected RateLimiter progress = new RateLimiter();
    protected RateLimiter summary = new RateLimiter();

    public JunkRecycleTask(JunkType junkType, RecyModel session) {
        this.session = session;
        this.junkType = junkType;
        // The session must already hold state for this junk type and its clean type, or the status
        // writes in recycle throw.
        this.junkTypeState = session.junkTypeInfos.get(junkType);
        this.cleanType = junkType.getCleanType();
        this.cleanTypeState = session.cleanTypeInfos.get(this.cleanType);
    }

    @Override
    public Object call() throws Exception {
        return recycle();
    }

    private Void recycle() {
        try {
            // Locking on the class object serialises status checks across all tasks, so two tasks
            // cannot both conclude they are first.
            synchronized (JunkRecycleTask.class) {
                JunkType junkType = this.junkType;
                // Example: clean type X holds junk types A and B, and the session has clean types
                // X and Y. If A starts while B and Y are Idle, it posts total, clean-type and
                // junk-type start. If B starts later while A is Recycling, B posts only its
                // junk-type start.
                boolean isFirstToStart = allIdle(junkType);
                Iterator<CleanType> it = this.session.cleanTypes.iterator();
                while (isFirstToStart && it.hasNext()) {
                    CleanType type = it.next();
                    if (junkType.getCleanType() != type && this.session.cleanTypeInfos.get(type).status != RecyStatus.Idle) {
                        isFirstToStart = false;
                    }
                }
                if (isFirstToStart) {
                    CleanMessage.TotalRecyStart.post(this.taskId, this.scene);
                    this.session.status = RecyStatus.Recycling;
                    new StringBuilder("全局:回收开始!，包含:").append(this.session.cleanTypes).append(describe());
                }
                if (allIdle(this.junkType)) {
                    CleanMessage.CleanTypeRecyStart.post(this.taskId, this.scene, this.cleanType);
                    this.cleanTypeState.status = RecyStatus.Recycling;
                    new StringBuilder("CleanType=").append(this.cleanType).append(":回收开始!").append(describe());
                }
                CleanMessage.JunkTypeRecyStart.post(this.taskId, this.scene, this.junkType);
                this.junkTypeState.status = RecyStatus.Recycling;
                new StringBuilder("JunkType=").append(this.junkType).append(":回收开始!").append(describe());
            }
            // Runs outside the lock so tasks for different junk types can recycle in parallel.
            runRecycle();
            synchronized (JunkRecycleTask.class) {
                CleanMessage.JunkTypeRecyComplete.post(this.taskId, this.scene, this.junkType);
                this.junkTypeState.status = RecyStatus.Recycled;
                new StringBuilder("JunkType=").append(this.junkType).append(":回收完成!").append(describe()).append(" 回收状态：").append(this.junkTypeState);
                if (allRecycled(this.junkType)) {
                    // Uses session-wide sizes, not this clean type's; e.g. a total of 500 with 320
                    // recycled reports 180.
                    long trashSize = this.session.totalSize - this.session.recycledSize;
                    CleanMessage.CleanTypeRecyComplete.post(this.taskId, this.scene, this.cleanType, trashSize);
                    this.cleanTypeState.status = RecyStatus.Recycled;
                    new StringBuilder("CleanType=").append(this.cleanType).append(":回收完成!").append(describe()).append(" 回收状态：").append(this.cleanTypeState);
                }
                // True only when every other junk type of this clean type and every other clean
                // type in the session is Recycled.
                if (isLastToRecycle(this.junkType)) {
                    CleanMessage.TotalRecyComplete.post(this.taskId, this.scene, this.session.recycledSize);
                    this.session.status = RecyStatus.Recycled;
                    // A canceled last task overwrites all three statuses with Canceled after
                    // TotalRecyComplete has already been posted.
                    if (this.canceled) {
                        RecyStatus canceled = RecyStatus.Canceled;
                        this.junkTypeState.status = canceled;
                        this.cleanTypeState.status = canceled;
                        this.session.status = canceled;
                    }
                    new StringBuilder("全局:回收完成!").append(describe()).append(" 回收状态：").append(this.session);
                    try {
                        // Files that could not be deleted are handed to a task scheduled five minutes later
                        JunkFileDeleter deleter = JunkFileDeleter.getInstance();
                        if (!(deleter.junkFilesByType == null || deleter.junkFilesByType.isEmpty())) {
                            // Any earlier pending timer is cancelled first, so only one retry is
                            // queued at a time.
                            if (deleter.timer != null) {
                                deleter.timer.cancel();
                            }
                            deleter.timer = new Timer();
                            deleter.timer.schedule(new JunkFileDeleterTimerTask(deleter), 300000);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e2) {
        }
        return null;
    }

    /**
     * A task canceled before it starts skips the work but still passes through the start and
     * complete status steps.
     */
    protected void runRecycle() {
        if (!this.canceled) {
            recycleItems();
        }
    }

    private String describe() {
        return " （CleanScene=" + this.scene + ", CleanType=" + this.cleanType + ", junkType=" + this.junkType + ")";
    }

    /**
     * Subclasses call this once per processed item; it forwards countRecycled to all three levels.
     */
    protected final void resetCounters() {
        this.junkTypeState.countRecycled();
        this.cleanTypeState.countRecycled();
        this.session.countRecycled();
    }

    /**
     * Adds the same size at all three levels so the junk-type, clean-type and session totals stay
     * in step.
     */
    protected final void trimTo(long size) {
        this.junkTypeState.addRecycledSize(size);
        this.cleanTypeState.addRecycledSize(size);
        this.session.addRecycledSize(size);
    }

    /**
     * Ignores the given type itself, so it answers whether its siblings in the same clean type are
     * all Idle.
     */
    private boolean allIdle(JunkType junkType) {
        for (JunkType type : junkType.getCleanType().junkTypes) {
            if (junkType != type && this.session.junkTypeInfos.get(type).status != RecyStatus.Idle) {
                return false;
            }
        }
        return true;
    }

    private boolean allRecycled(JunkType junkType) {
        for (JunkType type : junkType.getCleanType().junkTypes) {
            if (junkType != type && this.session.junkTypeInfos.get(type).status != RecyStatus.Recycled) {
                return false;
            }
        }
        return true;
    }

    private boolean isLastToRecycle(JunkType junkType) {
        if (allRecycled(junkType)) {
            for (CleanType cleanType : this.session.cleanTypes) {
                if (junkType.getCleanType() != cleanType && this.session.cleanTypeInfos.get(cleanType).status != RecyStatus.Recycled) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected abstract void recycleItems();

    public final void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public final void setScene(CleanScene scene) {
        this.scene = scene;
    }

    /**
     * Checked before recycling and between items; a cancel after the last item only changes the
     * final statuses.
     */
    public final void cancel() {
        this.canceled = true;
    }
}
