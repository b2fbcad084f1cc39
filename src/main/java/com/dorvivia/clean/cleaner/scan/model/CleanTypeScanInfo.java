/*
 * Scan counters for one CleanType; reset also clears cleanType, so it must be set again before the
 * object is reused.
 */
package com.dorvivia.clean.cleaner.scan.model;

import com.dorvivia.clean.cleaner.CleanType;

public final class CleanTypeScanInfo extends BaseScanInfo {
    public CleanType cleanType = null;

    @Override
    public final void reset() {
        super.reset();
        cleanType = null;
    }

    @Override
    public final String toString() {
        return "CleanTypeScanInfo{" +
                "cleanType=" + cleanType +
                "} " + super.toString();
    }
}
