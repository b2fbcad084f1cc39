/*
 * Bundles a clean message and scene with a list of untyped values that are read back by a
 * one-based index.
 */
package com.dorvivia.clean.cleaner.scanutil;

import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;

import java.util.ArrayList;
import java.util.List;

public final class CleanRecord {
    public CleanMessage message = null;
    public CleanScene scene = null;
    private List<Object> data = new ArrayList<>();

    public CleanRecord(CleanMessage cleanMessage, CleanScene cleanScene, List<Object> data) {
        this.message = cleanMessage;
        this.scene = cleanScene;
        this.data = data;
    }

    /**
     * getItem(1) returns the first value; with three values, getItem(4) returns null, as does any
     * call when data is null. The cast is unchecked.
     */
    public final <T> T getItem(int index) {
        if (data == null || data.size() < index)
            return null;
        return (T) data.get(index - 1);
    }
}
