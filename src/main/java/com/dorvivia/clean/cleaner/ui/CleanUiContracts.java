/*
 * Declares the contracts between the clean screens and the code that drives them: ScanCallback for
 * starting, selecting and stopping a scan, CleanPresenter for the presenter, and CleanView for the
 * view that the presenter updates.
 */
package com.dorvivia.clean.cleaner.ui;

import com.dorvivia.clean.base2.Callback;
import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CleanUiContracts {

    /**
     * Scan Callback
     */

    public interface ScanCallback {
        /**
         * CleanScanController's version registers for clean events and creates the task whose id
         * the other two methods reuse, so it is called first.
         */
        void onScanStart();
        /**
         * Each junk type maps to a list of integer entries, and CleanScanController hands the
         * whole map unchanged to cleanSelected.
         */
        void onJunkSelected(Map<JunkType, List<Integer>> selections);
        void onScanStop();
    }

    /**
     * The presenter behind CleanView: scan, clean, selection, and per-item clean and ignore calls.
     */
    public interface CleanPresenter {

        void startScan();

        void stopClean();

        void startClean();

        void exit();

        void destroy();

        void setSelectedGroups(ArrayList<JunkGroup> junkGroups);

        boolean hasMemoryCache();

        void onItemScanned(JunkItem item, CleanType type);

        void onCleanTypeScanned(CleanType type, JunkItem junkItem);

        void onCleanTypeRecycled(CleanType type, JunkItem junkItem);

        String getDescription();
        long getTotalSize();
    }

    public interface CleanView extends Callback {
        void onCleanTypeItem(CleanType type, JunkItem item);
        void onCleanStart();
        void onItemClick(JunkGroup junkGroup, int position);
        void onCleanPause();
        void onCleanResume();
        void onCleaned(long cleaned);
        void onCleanComplete();
        void onCleanStop();
        void onCleanFailed();
        void showPackage(String packageName);
        void showError(String error);
        void onProgress(long progress);
    }
}
