/*
 * Plain holder for one ignored file: its path, its junk type and the id of the group it belongs
 * to.
 */
package com.dorvivia.clean.cleaner.ignore;

import com.dorvivia.clean.cleaner.JunkType;

public final class IgnoreItem {
    public long groupId;
    public String path;
    public JunkType junkType;
}
