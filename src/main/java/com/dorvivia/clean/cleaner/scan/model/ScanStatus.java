/*
 * Lifecycle states of a scan; BaseScanInfo starts and resets at Idle.
 */
package com.dorvivia.clean.cleaner.scan.model;

/**
 * 扫描状态
 */
public enum ScanStatus {
    Idle,
    Scanning,
    Canceled,
    Scaned
}
