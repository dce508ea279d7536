/*
 * Drives MainActivity through the shared helpers in Robolectric. Each test writes status files and
 * saved copies, with ages that fix their order, and starts the app with storage granted. It then
 * switches pages, taps or long-taps list items and presses menu items. Results are checked on the
 * lists, empty-state views, action-mode title, toasts and files on disk.
 */
package com.brasalix.statussaverforwhatsapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.brasalix.statussaverforwhatsapp.AppTest;
import com.brasalix.statussaverforwhatsapp.R;
import com.brasalix.statussaverforwhatsapp.classes.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Ages set lastModified to 1e12 minus age seconds, so new.png (999_999_999_000) sorts before
     * old.jpg (999_999_998_000). The images page holds only jpg/png and the videos page only mp4.
     * The saveds page mixes both types, so later.mp4 (age 4) comes before kept.jpg (age 5). No
     * page lists .nomedia, .xyz or .txt files.
     */
    @Test
    public void pagesListTheirStatusesNewestFirst() throws Exception {
        write(statusesFolder, "old.jpg", "o", 2);
        write(statusesFolder, "new.png", "n", 1);
        write(statusesFolder, "clip.mp4", "v", 3);
        write(statusesFolder, ".nomedia", "", 0);
        write(statusesFolder, "notes.xyz", "?", 0);
        write(Utils.getSavedsFolder(), "kept.jpg", "k", 5);
        write(Utils.getSavedsFolder(), "later.mp4", "l", 4);
        write(Utils.getSavedsFolder(), ".nomedia", "", 0);
        write(Utils.getSavedsFolder(), "notes.txt", "t", 0);
        startApp();

        View images = page(0);
        assertEquals(Arrays.asList("new.png", "old.jpg"), names(images));
        assertEquals(View.GONE, item(images, 0).findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.GONE, images.findViewById(R.id.no_images_textView).getVisibility());
        View videos = page(1);
        assertEquals(Collections.singletonList("clip.mp4"), names(videos));
        assertEquals(View.VISIBLE, item(videos, 0).findViewById(R.id.play_icon).getVisibility());
        View saveds = page(2);
        assertEquals(Arrays.asList("later.mp4", "kept.jpg"), names(saveds));
        assertEquals(View.GONE, saveds.findViewById(R.id.no_saved_status_found_textView).getVisibility());
    }

    /**
     * No permissions are granted here. Robolectric records the permission request as a started
     * activity, whose extra holds both names in the activity's order.
     */
    @Test
    public void asksForStoragePermissionsWhenNotGranted() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
    }

    /**
     * With no files, every page shows its empty view. The button is first clicked while no
     * com.whatsapp activity exists, so it gives the toast and starts nothing.
     */
    @Test
    public void emptyPagesSaySoAndTheButtonOpensWhatsapp() {
        startApp();
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.no_saved_status_found_textView).getVisibility());
        View videos = page(1);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.no_videos_textView).getVisibility());
        View images = page(0);
        assertEquals(View.VISIBLE, images.findViewById(R.id.no_images_textView).getVisibility());
        View openWhatsapp = images.findViewById(R.id.open_whatsapp_btn);
        assertEquals(View.VISIBLE, openWhatsapp.getVisibility());

        openWhatsapp.performClick();
        assertEquals("WhatsApp not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Registering a MAIN/LAUNCHER activity for the package makes getLaunchIntentForPackage
        // return it, so the second click starts that component.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.get().getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(main.get().getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        openWhatsapp.performClick();
        assertEquals(whatsapp, shadowOf(main.get()).getNextStartedActivity().getComponent());
    }

    /**
     * setUp made the statuses folder empty, so delete succeeds. Plain files then take the names of
     * the statuses folder and the saveds folder. Listing them yields no entries, and each page
     * must show its empty view instead of failing.
     */
    @Test
    public void foldersThatCannotBeListedShowAsEmpty() throws Exception {
        statusesFolder.delete();
        write(statusesFolder.getParentFile(), ".Statuses", "not a folder", 0);
        write(Environment.getExternalStorageDirectory(), ".StatusSaverForWhatsApp", "not a folder", 0);
        startApp();
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.no_images_textView).getVisibility());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.no_videos_textView).getVisibility());
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.no_saved_status_found_textView).getVisibility());
    }

    /**
     * Ages 1, 2 and 3 place a, b and c at positions 0, 1 and 2. The long-click starts selection
     * with a. The click on b adds it, and two clicks on c select it and then unselect it, which
     * leaves 2.
     */
    @Test
    public void selectAndDownloadCopiesTheFilesNotYetSaved() throws Exception {
        write(statusesFolder, "a.jpg", "first", 1);
        write(statusesFolder, "b.jpg", "second", 2);
        write(statusesFolder, "c.jpg", "third", 3);
        File alreadySaved = saved("b.jpg", "saved before");
        startApp();
        View images = page(0);

        item(images, 0).performLongClick();
        assertEquals("1", actionModeTitle());
        item(images, 1).performClick();
        item(images, 2).performClick();
        item(images, 2).performClick();
        assertEquals("2", actionModeTitle());

        // The idle lets the downloader's results reach the main looper. Then a is copied and b
        // keeps its earlier saved content, so a file already saved is not overwritten. c was
        // unselected and is not copied. Selection mode ends and the action bar closes.
        main.get().findViewById(R.id.download_menuItem).performClick();
        idle();
        assertEquals("first", read(new File(Utils.getSavedsFolder(), "a.jpg")));
        assertEquals("saved before", read(alreadySaved));
        assertFalse(new File(Utils.getSavedsFolder(), "c.jpg").exists());
        assertEquals(main.get().getString(R.string.file_downloaded_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(adapter(images).isCanSelect());
        assertTrue(adapter(images).getSelectionList().isEmpty());
        assertNull(actionModeTitle());
    }

    /**
     * Both saved copies have age 0 and so the same lastModified. The test selects both, so it does
     * not depend on their order.
     */
    @Test
    public void selectAndDeleteSavedsAsksFirst() throws Exception {
        File first = saved("a.jpg", "a");
        File second = saved("b.mp4", "b");
        startApp();
        View saveds = page(2);
        item(saveds, 0).performLongClick();
        item(saveds, 1).performClick();
        assertEquals("2", actionModeTitle());

        // The negative answer keeps the files and the selection. The positive answer deletes both
        // files and empties the list. The empty view then shows, a toast confirms and the action
        // mode ends.
        main.get().findViewById(R.id.delete_menuItem).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists() && second.exists());
        assertEquals("2", actionModeTitle());

        main.get().findViewById(R.id.delete_menuItem).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists() || second.exists());
        assertTrue(names(saveds).isEmpty());
        assertEquals(View.VISIBLE, saveds.findViewById(R.id.no_saved_status_found_textView).getVisibility());
        assertEquals(main.get().getString(R.string.files_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertNull(actionModeTitle());
    }

    /**
     * All three are selected. b is deleted while the activity is paused, so the reload on resume
     * drops it and the count falls to 2. Recreation then keeps the 2, in the title and in the new
     * page's adapter.
     */
    @Test
    public void selectionOutlivesPauseAndRecreationLessDeletedFiles() throws Exception {
        write(statusesFolder, "a.jpg", "a", 1);
        File second = write(statusesFolder, "b.jpg", "b", 2);
        write(statusesFolder, "c.jpg", "c", 3);
        startApp();
        View images = page(0);
        item(images, 0).performLongClick();
        item(images, 1).performClick();
        item(images, 2).performClick();
        assertEquals("3", actionModeTitle());

        main.pause();
        second.delete();
        main.resume();
        idle();
        assertEquals("2", actionModeTitle());

        main.recreate();
        idle();
        assertEquals("2", actionModeTitle());
        assertEquals(2, adapter(page(0)).getSelectedStatusesCount());
    }
}
