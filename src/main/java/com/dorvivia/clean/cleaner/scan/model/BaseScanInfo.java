/*
 * Holds the progress counters that every scan level shares: the expected item total, items
 * scanned, items found and their combined size, plus the current ScanStatus. The add and increment
 * methods only accumulate, so each new scan must start with reset. reset returns status to Idle
 * and zeroes every counter, and subclasses extend it to clear their own fields.
 */
package com.dorvivia.clean.cleaner.scan.model;

public abstract class BaseScanInfo {
    public ScanStatus status = ScanStatus.Idle;
    public int scanItemTotalCount = 0;
    public int scanedCount = 0;
    public int foundCount = 0;
    //foundTotalSize[垃圾总大小]
    public long foundTotalSize = 0;

    public final void addScanItemTotal(int totalCount) {
        this.scanItemTotalCount += totalCount;
    }

    public final void incrementScanedCount() {
        ++scanedCount;
    }

    public final void incrementFoundCount() {
        ++foundCount;
    }

    public final void addFoundSize(long size) {
        foundTotalSize += size;
    }

    public void reset() {
        status = ScanStatus.Idle;
        scanedCount = 0;
        foundCount = 0;
        scanItemTotalCount = 0;
        foundTotalSize = 0;
    }

    @Override
    public String toString() {
        return "BaseScanInfo{" +
                "scanStatus=" + status +
                ", scanItemTotalCount=" + scanItemTotalCount +
                ", scanedCount=" + scanedCount +
                ", foundCount=" + foundCount +
                ", foundTotalSize=" + foundTotalSize +
                '}';
    }
}
