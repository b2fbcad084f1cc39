/*
 * Checks that IgnoreManager.addToIgnoreList stores a JunkItem as one ignore group, found by its
 * group name and titled by the item's tag. The group holds every path of the item across junk
 * types, with each path listed only under its own type. It also checks that removeFromIgnoreList
 * deletes both the paths and the group. Before each test, the setup puts a freshly opened helper
 * and writable database into IgnoreDao's static fields.
 */
package com.dorvivia.clean.cleaner.ignore;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.JunkType;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDbHelper;
import com.dorvivia.clean.cleaner.scan.model.export.ExportGroupJunkInfo;
import com.dorvivia.clean.cleaner.scan.model.export.ExportJunkInfo;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IgnoreManagerTest {

    /** IgnoreDao opens its database once per class load: rows other tests left would show here. */
    @Before
    public void setUp() {
        // Both static fields are replaced by reflection, so the DAO's helper and the database it
        // writes to come from the same freshly opened helper.
        IgnoreDbHelper helper = new IgnoreDbHelper(App.getInstance(), "ex_clean.db");
        ReflectionHelpers.setStaticField(IgnoreDao.class, "dbHelper", helper);
        ReflectionHelpers.setStaticField(IgnoreDao.class, "database", helper.getWritableDatabase());
    }

    @Test
    public void savesTheGroupWithItsPathsAndRemovesThem() {
        ExportGroupJunkInfo info = new ExportGroupJunkInfo();
        info.groupName = "Crash logs";
        ExportJunkInfo log = new ExportJunkInfo();
        log.id = 1;
        log.path = "/storage/crash/logs";
        log.size = 4096;
        ExportJunkInfo temp = new ExportJunkInfo();
        temp.id = 2;
        temp.path = "/storage/crash/tmp";
        temp.size = 1024;
        // There are two junk types with one entry each: both paths must land in the group, but
        // only the Log path may be listed under JunkType.Log.
        info.junkInfosByType.put(JunkType.Log, Collections.singletonList(log));
        info.junkInfosByType.put(JunkType.TempFile, Collections.singletonList(temp));
        JunkItem item = new JunkItem(info, false, false);
        // The tag set here is what the assertion below expects as the group's title.
        item.tag = "/storage/crash/logs";

        IgnoreManager.addToIgnoreList(item);
        IgnoreRecord group = IgnoreDao.findIgnoreGroup(null, "Crash logs");
        assertNotNull(group);
        assertEquals("/storage/crash/logs", group.title);
        assertEquals(new java.util.HashSet<>(Arrays.asList(log.path, temp.path)), IgnoreDao.getIgnoreFilePaths(group.id));
        assertTrue(IgnoreDao.getIgnoreFilePathsByType(JunkType.Log).contains(log.path));
        assertFalse(IgnoreDao.getIgnoreFilePathsByType(JunkType.Log).contains(temp.path));

        // The group id read before removal is reused: its path query must come back empty, and a
        // second lookup by name must find no group.
        IgnoreManager.removeFromIgnoreList(item);
        assertTrue(IgnoreDao.getIgnoreFilePaths(group.id).isEmpty());
        assertNull(IgnoreDao.findIgnoreGroup(null, "Crash logs"));
    }
}
