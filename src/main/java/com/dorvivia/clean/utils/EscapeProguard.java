package com.dorvivia.clean.utils;

/**
 * Marker interface for classes that must keep their names under ProGuard.
 */
public interface EscapeProguard {
}
