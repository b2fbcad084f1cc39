/*
 * Recycle figures for one clean type; reset also clears the type so a reused instance keeps no
 * stale key.
 */
package com.dorvivia.clean.cleaner.recycle.model;

import com.dorvivia.clean.cleaner.CleanType;

public final class CleanTypeRecyInfo extends BaseRecyInfo {
    public CleanType cleanType = null;

    @Override
    public final void reset() {
        super.reset();
        this.cleanType = null;
    }

    @Override
    public final String toString() {
        return "CleanTypeRecyInfo{cleanType=" + this.cleanType + "} " + super.toString();
    }
}
