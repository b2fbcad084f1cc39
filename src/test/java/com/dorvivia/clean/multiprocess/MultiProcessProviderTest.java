/*
 * Checks MultiProcessPreferences, a SharedPreferences implementation, in three cases. Values of
 * four types written by one instance must be read by a second instance on the same name, including
 * a later change. Clear and put in one edit must keep the put and drop older keys. A key
 * containing a slash must be stored, read and removed.
 */
package com.dorvivia.clean.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessProviderTest {

    @Test
    public void valuesPutThroughTheProviderAreReadBack() {
        // Each write ends in commit, so the values are stored before the second instance reads
        // them.
        SharedPreferences prefs = new MultiProcessPreferences(RuntimeEnvironment.getApplication(), "settings");
        prefs.edit().putInt("count", 3).putBoolean("on", true).putString("name", "lock")
                .putStringSet("apps", Collections.singleton("a.b")).commit();
        // A second instance, as another process would make, reads the same rows.
        SharedPreferences other = new MultiProcessPreferences(RuntimeEnvironment.getApplication(), "settings");
        assertEquals(3, other.getInt("count", 0));
        assertTrue(other.getBoolean("on", false));
        assertEquals("lock", other.getString("name", null));
        assertEquals(Collections.singleton("a.b"), other.getStringSet("apps", null));
        // The second instance, created earlier, must still see this later change, so its reads are
        // not answered from values taken when it was created.
        prefs.edit().putInt("count", 4).commit();
        assertEquals(4, other.getInt("count", 0));
    }

    @Test
    public void clearKeepsThePutsOfTheSameEdit() {
        SharedPreferences prefs = new MultiProcessPreferences(RuntimeEnvironment.getApplication(), "settings");
        prefs.edit().putInt("old", 1).commit();
        // By the SharedPreferences contract, clear in an edit applies before that edit's puts
        // whatever the call order, so new survives and old goes.
        prefs.edit().clear().putInt("new", 2).commit();
        assertFalse(prefs.contains("old"));
        assertEquals(2, prefs.getInt("new", 0));
    }

    @Test
    public void aKeyWithASlashIsSavedAndRemoved() {
        SharedPreferences prefs = new MultiProcessPreferences(RuntimeEnvironment.getApplication(), "settings");
        // The slash must survive storage intact for both put and remove, so the same key string
        // finds the value both times.
        prefs.edit().putString("dir/name", "x").commit();
        assertEquals("x", prefs.getString("dir/name", null));
        prefs.edit().remove("dir/name").commit();
        assertFalse(prefs.contains("dir/name"));
    }
}
