/*
 * Single callback that receives a JunkGroup to report a change to it.
 */
package com.dorvivia.clean.cleaner.ui.list;

import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;

public interface GroupUpdateListener {
    void onGroupUpdated(JunkGroup junkGroup);
}
