/*
 * Process-wide mutable switch for app cache scanning, on by default.
 */
package com.dorvivia.clean.cleaner.task;

public final class CleanSwitches {
    public static boolean scanAppCache = true;
}
