/*
 * Keeps the running figures every recycle summary shares: a status, plus item counts and byte
 * sizes for what is to be recycled and what has been recycled. The final methods grow them one
 * step at a time, and reset zeroes them.
 */
package com.dorvivia.clean.cleaner.recycle.model;

public abstract class BaseRecyInfo {
    public RecyStatus status = RecyStatus.Idle;
    public int totalCount = 0;
    public long totalSize = 0;
    private int recycledCount = 0;
    public long recycledSize = 0;

    public final void countTotal() {
        this.totalCount++;
    }

    public final void addTotalSize(long size) {
        this.totalSize += size;
    }

    public final void countRecycled() {
        this.recycledCount++;
    }

    public final void addRecycledSize(long size) {
        this.recycledSize += size;
    }

    /**
     * Puts status back to Idle and zeroes all four figures; subclasses call this first and then
     * clear their own fields.
     */
    public void reset() {
        this.status = RecyStatus.Idle;
        this.totalCount = 0;
        this.recycledCount = 0;
        this.totalSize = 0L;
        this.recycledSize = 0L;
    }

    public String toString() {
        return "BaseRecyInfo{recyStatus=" + this.status + ", totalCount=" + this.totalCount + ", totalSize=" + this.totalSize + ", recycledCount=" + this.recycledCount + ", recycledSize=" + this.recycledSize + '}';
    }
}
