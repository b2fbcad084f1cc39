/*
 * Tests ProcessCleaner.scanTasks on processes supplied through the RunningApps shadows. Each
 * package yields one task with its processes' memory summed, processes with the system uid are
 * left out, and apps recently recorded as killed are skipped.
 */
package com.dorvivia.clean.boost;

import static org.junit.Assert.assertEquals;

import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.ShadowAndroidProcesses.class, RunningApps.ShadowMemoryActivityManager.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
public class ProcessCleanerTest {

    @After
    public void tearDown() {
        RunningApps.clear();
    }

    @Test
    public void oneTaskPerPackageWithItsMemorySummedAndSystemUidsKept() {
        RunningApps.run("com.example.game", 10101, 4001, 30 * 1024);
        // A second process of the game, under the same uid and named package:suffix.
        RunningApps.process("com.example.game:push", 10101, 4002, 20 * 1024);
        // Uid 1000 is Android's system uid, so this process is not listed.
        RunningApps.run("com.example.service", 1000, 4003, 10 * 1024);

        List<AppTaskInfo> tasks = new ProcessCleaner(App.getInstance()).scanTasks(2, CleanTaskRecorder.Scene.Boost);
        assertEquals(1, tasks.size());
        assertEquals("com.example.game", tasks.get(0).packageName);
        // (30 + 20) * 1024 kB is 50 MB, reported in bytes.
        assertEquals(50L * 1024 * 1024, tasks.get(0).memory);
    }

    @Test
    public void anAppKilledInTheLastThreeMinutesIsNotListedAgain() {
        RunningApps.run("com.example.game", 10101, 4001, 1024);
        RunningApps.run("com.example.mail", 10102, 4002, 1024);
        long now = System.currentTimeMillis();
        // Records are package;millis entries, each ended by @. The game was killed one minute ago
        // and mail four minutes ago, so only mail is listed.
        PreferenceHelper.getInstance().putString("survive_app_info_boost",
                "com.example.game;" + (now - 60 * 1000) + "@com.example.mail;" + (now - 4 * 60 * 1000) + "@");

        List<AppTaskInfo> tasks = new ProcessCleaner(App.getInstance()).scanTasks(2, CleanTaskRecorder.Scene.Boost);
        assertEquals(1, tasks.size());
        assertEquals("com.example.mail", tasks.get(0).packageName);
    }
}
