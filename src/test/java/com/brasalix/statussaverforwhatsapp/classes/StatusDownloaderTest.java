/*
 * Runs StatusDownloader directly on a bare Activity with a list of files, a title and a completion
 * callback. It checks that each file is copied into the saveds folder under its own name, and
 * checks the progress dialog's title, progress and dismissal. A missing source file must leave no
 * output, produce the failure toast and skip the callback, while the other files are still copied.
 */
package com.brasalix.statussaverforwhatsapp.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brasalix.statussaverforwhatsapp.AppTest;
import com.brasalix.statussaverforwhatsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatusDownloaderTest extends AppTest {

    /**
     * The older saved b.mp4 is longer than the new content, so reading exactly "new b" shows the
     * file was replaced whole. The title is the given text in upper case with the count, 2 of 2,
     * and progress ends at 100.
     */
    @Test
    public void copiesEachFileUnderItsNameOverwritingAndCountsInTheTitle() throws Exception {
        File first = write(statusesFolder, "a.jpg", "new a", 1);
        File second = write(statusesFolder, "b.mp4", "new b", 2);
        File oldCopy = saved("b.mp4", "an older and longer b");
        boolean[] completed = {false};

        new StatusDownloader(Robolectric.setupActivity(Activity.class), new ArrayList<>(Arrays.asList(first, second)), "Downloading",
                () -> completed[0] = true).execute();
        // The dialog is taken right after execute, as the one shown for this run. The idle then
        // delivers the results, which dismiss it.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        idle();

        assertEquals("new a", read(new File(Utils.getSavedsFolder(), "a.jpg")));
        assertEquals("new b", read(oldCopy));
        assertEquals("DOWNLOADING 2 / 2", shadowOf(dialog).getTitle().toString());
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        assertTrue(completed[0]);
    }

    /**
     * gone.jpg is never written, so copying it fails. No file of that name may appear in saveds,
     * b.mp4 is still copied, and the callback does not run.
     */
    @Test
    public void aFailedCopyLeavesNoFileSaysSoAndTheRestIsCopied() throws Exception {
        File expired = new File(statusesFolder, "gone.jpg");
        File present = write(statusesFolder, "b.mp4", "b", 1);
        Activity activity = Robolectric.setupActivity(Activity.class);
        boolean[] completed = {false};

        new StatusDownloader(activity, new ArrayList<>(Arrays.asList(expired, present)), "Downloading", () -> completed[0] = true).execute();
        idle();

        assertFalse(new File(Utils.getSavedsFolder(), "gone.jpg").exists());
        assertEquals("b", read(new File(Utils.getSavedsFolder(), "b.mp4")));
        assertFalse(completed[0]);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }
}
