package com.brasalix.statussaverforwhatsapp;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        String folder = System.getProperty("statuses");
        if (folder != null) {
            for (File file : new File(folder).listFiles()) {
                Files.copy(file.toPath(), new File(statusesFolder, file.getName()).toPath());
            }
        }

        startApp();
        String[] pageNames = {"images", "videos", "saveds"};
        int[] emptyViews = {R.id.no_images_textView, R.id.no_videos_textView, R.id.no_saved_status_found_textView, R.id.open_whatsapp_btn};
        for (int position = 0; position < pageNames.length; position++) {
            View page = page(position);
            System.out.println("== " + pageNames[position] + " page ==");
            for (String name : names(page)) System.out.println("  " + name);
            for (int id : emptyViews) {
                TextView emptyView = page.findViewById(id);
                if (emptyView.getVisibility() == View.VISIBLE) System.out.println("  [" + emptyView.getText() + "]");
            }
        }
    }
}
