/*
 * Tests WhitelistDao with a fresh instance for each call, so what it checks is stored state.
 * Adding a name twice keeps one entry, removal works, and the system list seeded from an asset
 * shows in both lists.
 */
package com.dorvivia.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.whitelist.WhitelistDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhitelistDaoTest {

    @Test
    public void userWhitelistIsStoredAndTheSystemListIsSeededFromTheAsset() {
        App app = App.getInstance();
        new WhitelistDao(app).addUser("com.example.notes");
        new WhitelistDao(app).addUser("com.example.notes");

        List<String> names = new WhitelistDao(app).getUserWhitelist();
        // The name was added twice above and is stored once.
        assertEquals(1, Collections.frequency(names, "com.example.notes"));
        // The user list also contains the system entries from the asset.
        assertTrue("system list from the asset", names.contains("com.google.android.gms"));
        assertTrue(new WhitelistDao(app).getSystemWhitelist().contains("com.google.android.gms"));

        new WhitelistDao(app).removeUser("com.example.notes");
        assertFalse(new WhitelistDao(app).getUserWhitelist().contains("com.example.notes"));
    }
}
