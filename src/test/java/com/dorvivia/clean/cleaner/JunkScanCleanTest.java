/*
 * Robolectric test of the junk engine through ICleanerService. Files are written under the shared
 * temp external storage and one is put on the ignore list. A general scan reports what it found,
 * and cleanSelected then deletes the chosen folders. Events come from the static CleanEventBus
 * into a list, filtered to the General scene. setUp fixes the storage root, installs another app
 * and forgets earlier scan times before adding the listener, and tearDown removes it.
 */
package com.dorvivia.clean.cleaner;

import com.dorvivia.clean.Waits;
import com.dorvivia.clean.cleaner.aidl.ICleanerService;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventBus;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventListener;
import com.dorvivia.clean.cleaner.ignore.IgnoreItem;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;
import com.dorvivia.clean.cleaner.scan.model.export.ExportCleanTypeScanInfo;
import com.dorvivia.clean.cleaner.scan.model.export.ExportGroupJunkInfo;
import com.dorvivia.clean.cleaner.scan.model.export.ExportJunkInfo;
import com.dorvivia.clean.cleaner.scan.model.export.ExportTotalScanInfo;
import com.dorvivia.clean.cleaner.scanutil.CleanRecord;
import com.dorvivia.clean.cleaner.service.CleanResultReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JunkScanCleanTest {
    /**
     * Records are kept in order of arrival. The list is cleared before the clean, so the clean's
     * events start at index 0.
     */
    private final List<CleanRecord> events = new ArrayList<>();
    // the bus is static: a home-page scan an earlier test started may still report (in its own scene)
    private final CleanEventListener listener = record -> {
        if (record.scene == CleanScene.General) {
            events.add(record);
        }
    };
    private File root;

    @Before
    public void setUp() throws Exception {
        // The root is the one CacheDatabase already holds, so the files land where the engine
        // looks.
        root = EngineFixture.storageRoot();
        EngineFixture.installOtherApp();
        EngineFixture.forgetScanTimes();
        CleanEventBus.addListener(listener);
    }

    @After
    public void tearDown() {
        CleanEventBus.removeListener(listener);
    }

    @Test
    public void generalScanFindsDatabasePathsAndCleanDeletesTheChosenOnes() throws Exception {
        // /log, /tmp and /.adcache are rows of assets/db/infosV5.db (Info_Log, Info_TempFile, Info_Ad1)
        File log = EngineFixture.write(root, "log/app.log", 3000);
        // 700 bytes in the log folder, ignored below, so this file is neither counted nor deleted.
        File kept = EngineFixture.write(root, "log/keep.log", 700);
        File temp = EngineFixture.write(root, "tmp/upload.tmp", 2000);
        File ad = EngineFixture.write(root, ".adcache/banner.dat", 1500);
        IgnoreItem ignored = new IgnoreItem();
        ignored.path = kept.getAbsolutePath();
        // The ignore entry covers kept.log only, under the Log type.
        ignored.junkType = JunkType.Log;
        ignored.groupId = 1;
        IgnoreDao.insertIgnoreFiles(Collections.singletonList(ignored));

        final ICleanerService service = EngineFixture.connect();
        assertNotNull(service);
        // The task id ties this scan to the later cleanSelected call.
        final int taskId = service.createScanTask(new CleanResultReceiver());
        Waits.offMain(() -> {
            service.startScan(taskId);
            return null;
        });

        assertEquals(CleanMessage.TotalScanStart, events.get(0).message);
        CleanRecord total = last(CleanMessage.TotalScanComplete);
        // Item 1 of the complete record is the totals.
        ExportTotalScanInfo totalInfo = total.getItem(1);
        // 3000 + 2000 + 1500 = 6500; the 700-byte ignored file is left out.
        assertEquals(3000 + 2000 + 1500, totalInfo.totalSize);
        // The found paths come per clean type, with the ids cleanSelected takes.
        Map<String, ExportJunkInfo> found = new HashMap<>();
        Map<String, JunkType> types = new HashMap<>();
        for (CleanRecord record : events) {
            if (record.message == CleanMessage.CleanTypeScanComplete) {
                ExportCleanTypeScanInfo info = record.getItem(1);
                // Walks every group and clean type so each found path maps to its junk info and to
                // its type.
                for (ExportGroupJunkInfo group : info.groupJunkInfos) {
                    for (Map.Entry<JunkType, List<ExportJunkInfo>> entry : group.junkInfosByType.entrySet()) {
                        for (ExportJunkInfo junk : entry.getValue()) {
                            found.put(junk.path, junk);
                            types.put(junk.path, entry.getKey());
                        }
                    }
                }
            }
        }
        String logDir = new File(root, "log").getAbsolutePath();
        String tempDir = new File(root, "tmp").getAbsolutePath();
        String adDir = new File(root, ".adcache").getAbsolutePath();
        // The log folder holds 3700 bytes but reports 3000, without the ignored file.
        assertEquals(3000, found.get(logDir).size);
        assertEquals(2000, found.get(tempDir).size);
        assertEquals(1500, found.get(adDir).size);
        assertEquals(JunkType.TempFile, types.get(tempDir));

        // Clean the log and temp folders, not the ad one.
        Map<JunkType, List<Integer>> selection = new HashMap<>();
        // The selection uses the ids the scan gave, per junk type, and leaves out the ad folder.
        selection.put(JunkType.Log, Collections.singletonList(found.get(logDir).id));
        selection.put(JunkType.TempFile, Collections.singletonList(found.get(tempDir).id));
        events.clear();
        Waits.offMain(() -> {
            service.cleanSelected(taskId, selection);
            return null;
        });

        assertFalse(log.exists());
        assertFalse(temp.exists());
        // The ignored file survives although its folder was cleaned, and the unselected ad file
        // stays.
        assertTrue(kept.exists());
        assertTrue(ad.exists());
        assertEquals(CleanMessage.TotalRecyStart, events.get(0).message);
        // The freed total is 3000 + 2000 = 5000 bytes.
        assertEquals(Long.valueOf(5000), last(CleanMessage.TotalRecyComplete).getItem(1));
    }

    /**
     * Returns the latest record with the given message, and fails the test if none came.
     */
    private CleanRecord last(CleanMessage message) {
        CleanRecord found = null;
        for (CleanRecord record : events) {
            if (record.message == message) {
                found = record;
            }
        }
        assertNotNull(message + " not received", found);
        return found;
    }
}
