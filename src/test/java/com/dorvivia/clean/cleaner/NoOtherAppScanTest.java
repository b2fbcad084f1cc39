package com.dorvivia.clean.cleaner;

import com.dorvivia.clean.Waits;
import com.dorvivia.clean.cleaner.aidl.ICleanerService;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventBus;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventListener;
import com.dorvivia.clean.cleaner.scanutil.CleanRecord;
import com.dorvivia.clean.cleaner.service.CleanResultReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NoOtherAppScanTest {
    private final List<CleanRecord> events = new ArrayList<>();
    // the bus is static: a home-page scan an earlier test started may still report (in its own scene)
    private final CleanEventListener listener = record -> {
        if (record.scene == CleanScene.General) {
            events.add(record);
        }
    };

    @After
    public void tearDown() {
        CleanEventBus.removeListener(listener);
    }

    @Test
    public void generalScanCompletesWithNoOtherAppInstalled() throws Exception {
        // no other package: the system-cache scan has nothing to ask about and must not wait
        EngineFixture.storageRoot();
        EngineFixture.forgetScanTimes();
        CleanEventBus.addListener(listener);
        final ICleanerService service = EngineFixture.connect();
        final int taskId = service.createScanTask(new CleanResultReceiver());
        Waits.offMain(() -> {
            service.startScan(taskId);
            return null;
        });

        assertEquals(CleanMessage.TotalScanComplete, events.get(events.size() - 1).message);
    }
}
