/*
 * Lazily creates one shared holder for a map from junk type to string sets and a Timer; both
 * fields start null and nothing here fills them.
 */
package com.dorvivia.clean.cleaner.recycle.delete;

import com.dorvivia.clean.cleaner.JunkType;

import java.util.Map;
import java.util.Set;
import java.util.Timer;

public final class JunkFileDeleter {
    private static JunkFileDeleter instance = null;
    public Map<JunkType, Set<String>> junkFilesByType = null;
    public Timer timer = null;

    private JunkFileDeleter() {
    }

    public static JunkFileDeleter getInstance() {
        if (instance == null) {
            instance = new JunkFileDeleter();
        }
        return instance;
    }
}
