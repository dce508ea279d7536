package com.brasalix.statussaverforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brasalix.statussaverforwhatsapp.activities.MainActivity;
import com.brasalix.statussaverforwhatsapp.adapters.StatusesAdapter;
import com.brasalix.statussaverforwhatsapp.classes.Utils;
import com.brasalix.statussaverforwhatsapp.models.Status;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the tests share: status files in the emulated external storage, and the app started from
 * MainActivity with its pages, items and action mode.
 */
public abstract class AppTest {

    protected final File statusesFolder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    protected ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        statusesFolder.mkdirs();
        // StatusDownloader's copy then runs on the calling thread; its results still pass through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots for the life of the process; each test has new storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Writes a file whose age orders it: a larger age is older. */
    protected static File write(File folder, String name, String content, int age) throws IOException {
        File file = new File(folder, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(1_000_000_000_000L - age * 1000L);
        return file;
    }

    protected static File saved(String name, String content) throws IOException {
        return write(Utils.getSavedsFolder(), name, content, 0);
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Answers the latest dialog, an AppCompat AlertDialog, with one of its buttons. */
    protected static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does, with the storage permissions granted. */
    protected MainActivity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return main.get();
    }

    /** Shows page 0 (images), 1 (videos) or 2 (saveds) and returns its view. */
    protected View page(int position) {
        ((ViewPager2) main.get().findViewById(R.id.main_pages)).setCurrentItem(position, false);
        idle();
        return main.get().getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    protected static StatusesAdapter adapter(View page) {
        return (StatusesAdapter) ((RecyclerView) page.findViewById(R.id.statuses_list_view)).getAdapter();
    }

    protected static List<String> names(View page) {
        List<String> names = new ArrayList<>();
        for (Status status : adapter(page).getStatuses()) names.add(new File(status.getStatusFilePath()).getName());
        return names;
    }

    protected static View item(View page, int position) {
        idle();
        return ((RecyclerView) page.findViewById(R.id.statuses_list_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    protected String actionModeTitle() {
        idle();
        ActionBarContextView bar = main.get().findViewById(androidx.appcompat.R.id.action_context_bar);
        return bar != null && bar.getVisibility() == View.VISIBLE ? String.valueOf(bar.getTitle()) : null;
    }
}
