package com.brasalix.statussaverforwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brasalix.statussaverforwhatsapp.activities.MainActivity;
import com.brasalix.statussaverforwhatsapp.adapters.StatusesAdapter;
import com.brasalix.statussaverforwhatsapp.models.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts the app. Android is the host; here Robolectric plays it, and this class does only the
 * host's part (it is not a test: mvn test skips it). Run it as
 * mvn -q test -Dtest=StartApp -Dstatuses=DIR
 * It copies the files of DIR into the emulated external storage's WhatsApp/Media/.Statuses,
 * launches MainActivity, lets each of its three pages load and prints what it lists and which
 * empty-state views show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException {
        File statusesFolder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statusesFolder.mkdirs();
        String folder = System.getProperty("statuses");
        if (folder != null) {
            for (File file : new File(folder).listFiles()) {
                Files.copy(file.toPath(), new File(statusesFolder, file.getName()).toPath());
            }
        }

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager2 mainPages = activity.findViewById(R.id.main_pages);
        String[] pageNames = {"images", "videos", "saveds"};
        int[] emptyViews = {R.id.no_images_textView, R.id.no_videos_textView, R.id.no_saved_status_found_textView, R.id.open_whatsapp_btn};
        for (int page = 0; page < pageNames.length; page++) {
            mainPages.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View pageView = activity.getSupportFragmentManager().findFragmentByTag("f" + page).getView();
            RecyclerView list = pageView.findViewById(R.id.statuses_list_view);
            System.out.println("== " + pageNames[page] + " page ==");
            for (Status status : ((StatusesAdapter) list.getAdapter()).getStatuses()) {
                System.out.println("  " + new File(status.getStatusFilePath()).getName());
            }
            for (int id : emptyViews) {
                TextView emptyView = pageView.findViewById(id);
                if (emptyView.getVisibility() == View.VISIBLE) System.out.println("  [" + emptyView.getText() + "]");
            }
        }
    }
}
