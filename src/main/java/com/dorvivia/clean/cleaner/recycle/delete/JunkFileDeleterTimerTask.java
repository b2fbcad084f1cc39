package com.dorvivia.clean.cleaner.recycle.delete;

import com.dorvivia.clean.cleaner.JunkType;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * Timer task that deletes every path held by its owning deleter, then clears the map.
 */
public final class JunkFileDeleterTimerTask extends TimerTask {
    final JunkFileDeleter junkFileDeleter;

    public JunkFileDeleterTimerTask(JunkFileDeleter junkFileDeleter) {
        this.junkFileDeleter = junkFileDeleter;
    }

    @Override
    public final void run() {
        // Deletes every collected junk file path, then forgets them; failures are ignored.
        try {
            Iterator<Map.Entry<JunkType, Set<String>>> it = junkFileDeleter.junkFilesByType.entrySet().iterator();
            while (it.hasNext()) {
                Iterator<String> pathIterator = it.next().getValue().iterator();
                while (pathIterator.hasNext()) {
                    new File(pathIterator.next()).delete();
                }
            }
            // Clearing only after the loop means an exception mid-way skips the clear, so the
            // paths stay for a later run.
            junkFileDeleter.junkFilesByType.clear();
        } catch (Exception e) {
        }
    }
}
