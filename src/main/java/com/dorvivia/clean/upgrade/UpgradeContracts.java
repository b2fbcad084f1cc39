/*
 * Declares the two callbacks that report whether an upgrade prompt was confirmed or dismissed.
 */
package com.dorvivia.clean.upgrade;

public final class UpgradeContracts {

    public interface UpgradeCallback {
        void onUpgradeConfirmed();
        void onUpgradeDismissed();
    }

}
