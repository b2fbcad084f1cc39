/*
 * Drives the junk-clean screen with real files under an emptied storage root. It waits for the
 * scan to list grouped results, checks section sizes, toggles selections, cleans, and checks which
 * files remain. Helpers find sections and item rows in the nested RecyclerViews by section name
 * and by junk path. resultShown and cleanFinished read the activity's state as end conditions for
 * CleanUiFixture.runUntil, and Back is checked both before and after the result.
 */
package com.dorvivia.clean.cleaner.ui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.cleaner.ignore.IgnoreListActivity;
import com.dorvivia.clean.cleaner.scan.model.export.ExportJunkInfo;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;
import com.dorvivia.clean.utils.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CleanActivityTest {
    private File root;
    private CleanActivity activity;
    private View cleanButton;

    @Before
    public void setUp() throws Exception {
        // setUp only prepares storage; each test writes its files before open(), so the scan the
        // activity starts finds them.
        root = CleanUiFixture.emptyStorage();
    }

    private void open() throws Exception {
        // setup() runs create, start and resume, which starts the scan; the Clean button is kept
        // for the visibility and click checks.
        activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        cleanButton = activity.findViewById(R.id.button_clean);
    }

    /** Scan done, groups listed and expanded for selection, the Clean button faded in. */
    private boolean resultShown() {
        // All four parts must hold at once: selection mode is on, and the button is visible, fully
        // faded in with alpha exactly 1, and clickable. A visible button that is still fading does
        // not count.
        return activity.junkAdapter.adapter.selectionMode && cleanButton.getVisibility() == View.VISIBLE
                && cleanButton.getAlpha() == 1f && cleanButton.hasOnClickListeners();
    }

    private int section(String name) {
        // A section's index is also its adapter position in the outer list, which sectionView
        // relies on; an unknown name fails the test.
        List<JunkGroup> sections = activity.junkAdapter.sections;
        for (int i = 0; i < sections.size(); i++) {
            if (name.equals(sections.get(i).name)) {
                return i;
            }
        }
        throw new AssertionError("no section " + name);
    }

    private View sectionView(String name) {
        RecyclerView list = activity.findViewById(R.id.clean_junk_list);
        return list.findViewHolderForAdapterPosition(section(name)).itemView;
    }

    /** The row of the item whose junk lies in the given folder. */
    private View itemView(String sectionName, File folder) {
        JunkGroup group = activity.junkAdapter.sections.get(section(sectionName));
        RecyclerView items = sectionView(sectionName).findViewById(R.id.junk_item_list);
        // An item matches when any ExportJunkInfo of any junk type has a path equal to the
        // folder's absolute path, and its index in group.items is used as its position in the
        // inner list.
        for (int i = 0; i < group.items.size(); i++) {
            JunkItem item = group.items.get(i);
            for (List<ExportJunkInfo> infos : item.exportInfo.junkInfosByType.values()) {
                for (ExportJunkInfo info : infos) {
                    if (info.path.equals(folder.getAbsolutePath())) {
                        return items.findViewHolderForAdapterPosition(i).itemView;
                    }
                }
            }
        }
        throw new AssertionError("no item for " + folder);
    }

    @Test
    public void scansListsAndCleansTheSelectedJunk() throws Exception {
        // /log, /tmp and /.adcache are paths of the junk database (Log and AD: "Ad junk"; TempFile: "Residual junk")
        File log = CleanUiFixture.write(root, "log/app.log", 3000);
        File temp = CleanUiFixture.write(root, "tmp/upload.tmp", 2000);
        File ad = CleanUiFixture.write(root, ".adcache/banner.dat", 1500);
        open();

        // Back before the end asks first; Cancel keeps the screen
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.clean_exit_cannel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // After Cancel the scan carries on; the extra second of clock lets the result animations
        // finish before sizes are read.
        assertTrue(CleanUiFixture.runUntil(this::resultShown));
        CleanUiFixture.idle(1000);
        TextView adSize = sectionView("Ad junk").findViewById(R.id.text_junk_size);
        // The log file (3000 bytes) and the ad file (1500 bytes) fall in the same section, so "Ad
        // junk" shows 4500 bytes, while "Residual junk" shows only the 2000-byte temp file.
        assertEquals(DisplayUtils.formatSize(3000 + 1500), adSize.getText().toString());
        TextView residualSize = sectionView("Residual junk").findViewById(R.id.text_junk_size);
        assertEquals(DisplayUtils.formatSize(2000), residualSize.getText().toString());

        // Residual junk starts unchecked: check it; uncheck the ad folder inside "Ad junk"
        sectionView("Residual junk").findViewById(R.id.check_button_section).performClick();
        // Unchecking only the .adcache item keeps the log item of the same section selected, which
        // is why the log file is expected gone and the ad file kept.
        itemView("Ad junk", new File(root, ".adcache")).findViewById(R.id.check_button_section).performClick();
        CleanUiFixture.idle(500);

        cleanButton.performClick();
        // the cleaned size shows once the engine and the app clean are done (cleanFinished)
        assertTrue(CleanUiFixture.runUntil(() -> !log.exists() && !temp.exists()
                && activity.junkAdapter.sections.isEmpty() && cleanFinished()));
        assertTrue(ad.exists());
        // the result stays until the ad time; then Back leaves
        CleanUiFixture.idle(3000);
        // After 3 s of clock the result time has passed, and Back must now finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanWithNothingSelectedShowsTheToast() throws Exception {
        File log = CleanUiFixture.write(root, "log/app.log", 3000);
        open();
        assertTrue(CleanUiFixture.runUntil(this::resultShown));
        CleanUiFixture.idle(1000);

        // With only the log file there is only the "Ad junk" section; unchecking it leaves nothing
        // selected, so Clean shows the toast and deletes nothing.
        sectionView("Ad junk").findViewById(R.id.check_button_section).performClick();
        cleanButton.performClick();

        assertEquals(activity.getString(R.string.no_clean_item_selected), ShadowToast.getTextOfLatestToast());
        CleanUiFixture.idle(2000);
        // Two seconds later the file and the single section must still be there.
        assertTrue(log.exists());
        assertEquals(1, activity.junkAdapter.sections.size());
    }

    @Test
    public void aTapBesideAnItemsCheckboxUnchecksIt() throws Exception {
        CleanUiFixture.write(root, "log/app.log", 3000);
        CleanUiFixture.write(root, ".adcache/banner.dat", 1500);
        File adFolder = new File(root, ".adcache");
        open();
        assertTrue(CleanUiFixture.runUntil(this::resultShown));
        CleanUiFixture.idle(1000);

        // The click lands on the layout around the checkbox, not on the checkbox itself, and must
        // still uncheck the item.
        itemView("Ad junk", adFolder).findViewById(R.id.check_button_section_layout).performClick();
        CleanUiFixture.idle(500);
        // The row is looked up again after the click instead of reusing the earlier view.
        assertFalse(((CompoundButton) itemView("Ad junk", adFolder).findViewById(R.id.check_button_section)).isChecked());
    }

    @Test
    public void aRowOpensItsDetailWhoseCleanRemovesJustThatJunkAndTheMenuOpensTheIgnoreList() throws Exception {
        File log = CleanUiFixture.write(root, "log/app.log", 3000);
        File ad = CleanUiFixture.write(root, ".adcache/banner.dat", 1500);
        open();
        assertTrue(CleanUiFixture.runUntil(this::resultShown));
        CleanUiFixture.idle(1000);

        // The "log" folder item of "Ad junk" opens a detail dialog whose path line is the Path
        // label followed by the folder's absolute path.
        itemView("Ad junk", new File(root, "log")).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        TextView path = detail.findViewById(R.id.pathTv);
        assertEquals(activity.getString(R.string.item_detail_Path) + new File(root, "log").getAbsolutePath(), path.getText().toString());
        detail.findViewById(R.id.cleanBtn).performClick();
        assertFalse(detail.isShowing());
        // The dialog's Clean deletes only that item's file: the ad file stays, and one item is
        // left in the section.
        assertTrue(CleanUiFixture.runUntil(() -> !log.exists()));
        assertTrue(ad.exists());
        assertEquals(1, activity.junkAdapter.sections.get(section("Ad junk")).items.size());

        // The ignore-list menu entry must start IgnoreListActivity, checked by its component class
        // name.
        shadowOf(activity).clickMenuItem(R.id.ignore_list);
        assertEquals(IgnoreListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noJunkEndsInItsOwnResult() throws Exception {
        open();
        // With no files written, the run ends with cleanFinished set, no sections, selection mode
        // off and the Clean button gone.
        assertTrue(CleanUiFixture.runUntil(this::cleanFinished));
        assertTrue(activity.junkAdapter.sections.isEmpty());
        assertFalse(activity.junkAdapter.adapter.selectionMode);
        assertEquals(View.GONE, cleanButton.getVisibility());
        // no exit question any more: Back is ignored until the result time, then leaves
        activity.onBackPressed();
        // No dialog appears on this Back, so the latest dialog is still null.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        CleanUiFixture.idle(3000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private boolean cleanFinished() {
        try {
            // The flag is private, so it is read by reflection; a missing field becomes an
            // AssertionError that fails the test.
            Field field = CleanActivity.class.getDeclaredField("cleanFinished");
            field.setAccessible(true);
            return field.getBoolean(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
