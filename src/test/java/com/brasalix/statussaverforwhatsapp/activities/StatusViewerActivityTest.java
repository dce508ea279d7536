package com.brasalix.statussaverforwhatsapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.brasalix.statussaverforwhatsapp.AppTest;
import com.brasalix.statussaverforwhatsapp.R;
import com.brasalix.statussaverforwhatsapp.adapters.StatusesPagesAdapter;
import com.brasalix.statussaverforwhatsapp.classes.Utils;
import com.brasalix.statussaverforwhatsapp.fragments.ImageViewerFragment;
import com.brasalix.statussaverforwhatsapp.fragments.VideoPlayerFragment;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.jsibbold.zoomage.ZoomageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StatusViewerActivityTest extends AppTest {

    /**
     * open sets this for each test; the helpers below read it, so open must come first.
     */
    private ActivityController<StatusViewerActivity> viewer;

    /** Taps the status at a position of a main page and opens the viewer with the intent that the tap starts. */
    private StatusViewerActivity open(int mainPage, int position) {
        startApp();
        item(page(mainPage), position).performClick();
        // Robolectric only records the intent that the tap starts; the test builds the viewer from
        // that same intent and idles so its pages load.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StatusViewerActivity.class.getName(), intent.getComponent().getClassName());
        viewer = Robolectric.buildActivity(StatusViewerActivity.class, intent).setup();
        idle();
        return viewer.get();
    }

    private int visibility(int id) {
        return viewer.get().findViewById(id).getVisibility();
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each fragment "f" plus its item id, not its position.
     * Looking it up by the current item's id still finds it after pages are removed and ids and
     * positions differ.
     */
    private Fragment currentPage() {
        ViewPager2 pages = viewer.get().findViewById(R.id.statuses_pages);
        return viewer.get().getSupportFragmentManager().findFragmentByTag("f" + pages.getAdapter().getItemId(pages.getCurrentItem()));
    }

    /**
     * Share and set-as start a chooser that wraps the real intent in EXTRA_INTENT. This takes that
     * started activity off the queue and returns the inner intent.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The authority must equal the app's package. Only the end of the path is checked, so the
     * FileProvider root name does not matter.
     */
    private static void assertContentUri(Uri uri, String name) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.brasalix.statussaverforwhatsapp", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(name));
    }

    /**
     * a, b and c have ages 1, 2 and 3, so b is position 1 on the images page. Tapping it opens the
     * viewer on page 1, an image page with a zoomable view, a set-as button and the banner. The
     * first viewer is destroyed before open starts the app again for the video. That page holds an
     * ExoPlayer SimpleExoPlayer and hides set-as.
     */
    @Test
    public void opensOnTheTappedStatusWithImageAndVideoPages() throws Exception {
        write(statusesFolder, "a.jpg", "a", 1);
        write(statusesFolder, "b.jpg", "b", 2);
        File video = write(statusesFolder, "c.mp4", "c", 3);

        StatusViewerActivity activity = open(0, 1);
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.statuses_pages)).getCurrentItem());
        assertTrue(currentPage() instanceof ImageViewerFragment);
        assertTrue(currentPage().getView().findViewById(R.id.image_view) instanceof ZoomageView);
        assertEquals(View.VISIBLE, visibility(R.id.set_as_btn));
        assertTrue(activity.findViewById(R.id.banner_view) instanceof AdView);
        viewer.pause().stop().destroy();

        open(1, 0);
        assertTrue(currentPage() instanceof VideoPlayerFragment);
        PlayerView playerView = currentPage().getView().findViewById(R.id.player_view);
        assertTrue(playerView.getPlayer() instanceof SimpleExoPlayer);
        assertEquals(View.GONE, visibility(R.id.set_as_btn));
        viewer.pause().stop().destroy();
    }

    /**
     * b.png already has a saved copy, so on its page download hides and delete shows. On a's page
     * the buttons are reversed. Downloading a copies its content and swaps the buttons at once,
     * with the success toast.
     */
    @Test
    public void downloadSavesTheShownStatusAndButtonsFollowThePage() throws Exception {
        write(statusesFolder, "a.jpg", "shown", 1);
        write(statusesFolder, "b.png", "b", 2);
        saved("b.png", "b");
        open(0, 0);
        ViewPager2 pages = viewer.get().findViewById(R.id.statuses_pages);
        pages.setCurrentItem(1, false);
        idle();
        assertEquals(View.GONE, visibility(R.id.download_btn));
        assertEquals(View.VISIBLE, visibility(R.id.delete_btn));
        pages.setCurrentItem(0, false);
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.download_btn));
        assertEquals(View.GONE, visibility(R.id.delete_btn));

        viewer.get().findViewById(R.id.download_btn).performClick();
        idle();
        assertEquals("shown", read(new File(Utils.getSavedsFolder(), "a.jpg")));
        assertEquals(View.GONE, visibility(R.id.download_btn));
        assertEquals(View.VISIBLE, visibility(R.id.delete_btn));
        assertEquals(viewer.get().getString(R.string.file_downloaded_successfully), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The negative answer keeps the saved copy. The positive answer removes only the saved copy,
     * leaves the status file in place and brings the download button back.
     */
    @Test
    public void deleteRemovesTheSavedCopy() throws Exception {
        write(statusesFolder, "a.jpg", "a", 1);
        File copy = saved("a.jpg", "a");
        open(0, 0);
        viewer.get().findViewById(R.id.delete_btn).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(copy.exists());

        viewer.get().findViewById(R.id.delete_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(copy.exists());
        assertTrue(new File(statusesFolder, "a.jpg").exists());
        assertEquals(View.VISIBLE, visibility(R.id.download_btn));
        assertEquals(View.GONE, visibility(R.id.delete_btn));
    }

    /**
     * From the saveds page the viewer never offers download. Ages 1 and 2 order a then b, so
     * position 1 is b. Its item id is taken before the delete, to check that the page is removed
     * and not merely shifted. Deleting the last page finishes the activity.
     */
    @Test
    public void deleteFromSavedsDropsThePageAndClosesOnTheLast() throws Exception {
        File first = write(Utils.getSavedsFolder(), "a.jpg", "a", 1);
        File second = write(Utils.getSavedsFolder(), "b.jpg", "b", 2);
        open(2, 1);
        assertEquals(View.GONE, visibility(R.id.download_btn));
        StatusesPagesAdapter pages = (StatusesPagesAdapter) ((ViewPager2) viewer.get().findViewById(R.id.statuses_pages)).getAdapter();
        long removedId = pages.getItemId(1);

        viewer.get().findViewById(R.id.delete_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertEquals(1, pages.getItemCount());
        assertFalse(pages.containsItem(removedId));
        assertFalse(viewer.get().isFinishing());

        viewer.get().findViewById(R.id.delete_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertTrue(viewer.get().isFinishing());
    }

    /**
     * The type comes from the file, video/mp4 for an .mp4, and the stream is a content URI, not a
     * file path.
     */
    @Test
    public void shareOffersTheFileAsContent() throws Exception {
        write(statusesFolder, "a.mp4", "a", 1);
        open(1, 0).findViewById(R.id.share_btn).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        assertContentUri(share.getParcelableExtra(Intent.EXTRA_STREAM), "a.mp4");
    }

    @Test
    public void repostGoesToWhatsappOnlyWhenInstalled() throws Exception {
        write(statusesFolder, "a.jpg", "a", 1);
        open(0, 0).findViewById(R.id.repost_btn).performClick();
        assertEquals("WhatsApp not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viewer.get()).getNextStartedActivity());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(viewer.get().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(viewer.get().getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        viewer.get().findViewById(R.id.repost_btn).performClick();
        Intent repost = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals("image/jpeg", repost.getType());
        assertContentUri(repost.getParcelableExtra(Intent.EXTRA_STREAM), "a.jpg");
    }

    /**
     * Set-as puts the URI in the intent's data, not in EXTRA_STREAM, and must grant read access to
     * it.
     */
    @Test
    public void setAsAttachesTheImage() throws Exception {
        write(statusesFolder, "a.jpg", "a", 1);
        open(0, 0).findViewById(R.id.set_as_btn).performClick();
        Intent setAs = chosen();
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/jpeg", setAs.getType());
        assertContentUri(setAs.getData(), "a.jpg");
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
