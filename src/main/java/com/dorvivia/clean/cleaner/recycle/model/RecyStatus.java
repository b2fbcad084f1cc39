/*
 * Lifecycle of a recycle summary; every summary starts and resets at Idle.
 */
package com.dorvivia.clean.cleaner.recycle.model;

public enum RecyStatus {
    Idle,
    Recycling,
    Canceled,
    Recycled
}
