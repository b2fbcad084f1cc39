/*
 * Refreshes DisplayUtils before a policy request and ignores any exception; the return value is
 * always null.
 */
package com.dorvivia.clean.policy;

import com.dorvivia.clean.utils.DisplayUtils;

public final class PolicyHelper {
    public static String prepare() {
        try {
            DisplayUtils.refresh();
        } catch (Exception igore) {}
        return null;
    }
}
