package com.brasalix.statussaverforwhatsapp.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brasalix.statussaverforwhatsapp.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatusDownloaderTest extends AppTest {

    @Test
    public void copiesEachFileUnderItsNameOverwritingAndCountsInTheTitle() throws Exception {
        File first = write(statusesFolder, "a.jpg", "new a", 1);
        File second = write(statusesFolder, "b.mp4", "new b", 2);
        File oldCopy = saved("b.mp4", "an older and longer b");
        boolean[] completed = {false};

        new StatusDownloader(Robolectric.setupActivity(Activity.class), new ArrayList<>(Arrays.asList(first, second)), "Downloading",
                () -> completed[0] = true).execute();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        idle();

        assertEquals("new a", read(new File(Utils.getSavedsFolder(), "a.jpg")));
        assertEquals("new b", read(oldCopy));
        assertEquals("DOWNLOADING 2 / 2", shadowOf(dialog).getTitle().toString());
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        assertTrue(completed[0]);
    }
}
