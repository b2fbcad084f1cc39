/*
 * Tests the pattern screen's rules when a new pattern is set, by reading its title text and the
 * stored key. With no key stored, open shows the setting flow: fewer than four cells are refused
 * with a message that changes back after a delay. A first valid drawing is recorded, and a
 * confirmation that does not match is refused without storing or finishing. With a key already
 * stored, the same intent first asks for the old pattern; there the reset button, shown after a
 * new pattern is drawn, starts over and leaves the old key.
 */
package com.dorvivia.clean.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSetLockActivity;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide's pattern refusals, and the reset button of the change flow. */
@RunWith(RobolectricTestRunner.class)
public class PatternRulesTest {
    private KeyguardSetLockActivity activity;
    private CustomPatternView pattern;
    private TextView title;

    @Before
    public void setUp() {
        AppLockFixture.reset();
    }

    /**
     * Each test builds the screen from the same intent; whether a key is already stored decides
     * which flow it shows.
     */
    private void open() {
        activity = Robolectric.buildActivity(KeyguardSetLockActivity.class,
                KeyguardSetLockActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                        R.string.app_lock_title, "test")).setup().get();
        pattern = activity.findViewById(R.id.pattern_view);
        title = activity.findViewById(R.id.title);
    }

    @Test
    public void fewerThanFourCellsAreRefused() throws Exception {
        open();
        // Three cells are refused with the four-point message, and after 1100 ms of idling the
        // title shows the draw prompt again.
        AppLockFixture.draw(pattern, 0, 1, 2);
        assertEquals(activity.getString(R.string.least_connect_four_point), title.getText().toString());
        AppLockFixture.idle(1100);
        assertEquals(activity.getString(R.string.draw_pattern), title.getText().toString());
        // Four cells are the least that are accepted; the title confirms the drawing was recorded,
        // but nothing is stored before it is confirmed.
        AppLockFixture.draw(pattern, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.pattern_has_record), title.getText().toString());
        assertEquals("", AppLockFixture.storedKey());
    }

    @Test
    public void aWrongConfirmIsRefused() throws Exception {
        open();
        AppLockFixture.draw(pattern, 0, 1, 2, 5);
        AppLockFixture.idle(600);
        // The confirm drawing differs from 0,1,2,5, so the error title shows, no key is stored and
        // the screen stays open.
        AppLockFixture.draw(pattern, 6, 7, 8, 5);
        assertEquals(activity.getString(R.string.pattern_error), title.getText().toString());
        AppLockFixture.idle(1100);
        assertEquals("", AppLockFixture.storedKey());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetWhileChangingKeepsTheOldPattern() throws Exception {
        String old = AppLockFixture.hash(0, 3, 6, 7);
        PreferenceHelper.getInstance().putString("app_lock_key", old);
        open();
        // The first drawing matches the stored key, which moves the flow on to drawing a new
        // pattern.
        AppLockFixture.draw(pattern, 0, 3, 6, 7);
        AppLockFixture.idle(600);
        // After the new five-cell drawing, the reset button must be visible.
        AppLockFixture.draw(pattern, 2, 4, 6, 7, 8);
        AppLockFixture.idle(600);
        View reset = activity.findViewById(R.id.reset);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Reset drops the new drawing: the stored key is still the old one and the title asks for
        // a drawing again.
        reset.performClick();
        AppLockFixture.idle(100);
        assertEquals(old, AppLockFixture.storedKey());
        assertEquals(activity.getString(R.string.draw_pattern), title.getText().toString());
    }
}
