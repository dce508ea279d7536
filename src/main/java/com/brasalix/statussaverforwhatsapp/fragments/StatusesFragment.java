/*
 * Shows one of three lists, chosen by the tag: images or videos from the WhatsApp statuses folder,
 * or the files in the saved folder. The lists appear in a RecyclerView that supports tap-to-view
 * and long-press multi-select. A long press starts a contextual action mode whose menu either
 * copies the selected statuses through StatusDownloader or deletes saved ones after confirmation,
 * and each tap while selecting toggles an item and updates the count title. The tag and selection
 * list survive recreation through the saved state, and onPause and onResume close and reopen the
 * mode around reloading the list. The clearSelection flag tells onDestroyActionMode whether ending
 * the mode also drops the selection.
 */
package com.brasalix.statussaverforwhatsapp.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasalix.statussaverforwhatsapp.R;
import com.brasalix.statussaverforwhatsapp.activities.MainActivity;
import com.brasalix.statussaverforwhatsapp.activities.StatusViewerActivity;
import com.brasalix.statussaverforwhatsapp.adapters.StatusesAdapter;
import com.brasalix.statussaverforwhatsapp.classes.StatusDownloader;
import com.brasalix.statussaverforwhatsapp.classes.Utils;
import com.brasalix.statussaverforwhatsapp.models.Status;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class StatusesFragment extends Fragment
{
    /**
     * Tag values that choose which list the fragment loads.
     */
    public static final String SAVEDS = "saveds";
    public static final String IMAGES = "images";
    public static final String VIDEOS = "videos";

    /**
     * Intent extra keys under which the list and the tapped position are passed to the viewer
     * activity.
     */
    public static final String STATUSES = "statuses";
    public static final String SELECTED_STATUS = "selected_status";

    /**
     * Holds SAVEDS, IMAGES or VIDEOS; after recreation through the empty constructor it is null
     * until onViewCreated restores it.
     */
    private String tag;
    private static final String TAG = "tag";
    private static final String SELECTION_LIST = "selection_list";

    /**
     * Read by onDestroyActionMode: true means ending the mode also clears the adapter's selection,
     * while false, set only in onPause, keeps the selection so onResume can reopen the mode with
     * the same items.
     */
    private boolean clearSelection;

    /**
     * A given fragment uses only one of these two modes, picked by its tag.
     */
    private ActionMode savedsActionMode;
    private ActionMode imagesAndVideosActionMode;

    private StatusesAdapter statusesAdapter;

    public StatusesFragment() {}

    public StatusesFragment(String tag)
    {
        this.tag = tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_statuses, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.statuses_list_view);
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty; onResume fills it.
        recyclerView.setAdapter(statusesAdapter = new StatusesAdapter(new ArrayList<>()));

        statusesAdapter.setStatusClickListener(new StatusesAdapter.StatusClickListener()
        {
            @Override
            public void onStatusClick(int position)
            {
                // Outside selection, a tap opens the viewer on the whole current list at the
                // tapped position.
                if (!statusesAdapter.isCanSelect())
                {
                    Intent statusViewerIntent = new Intent(getActivity(), StatusViewerActivity.class);
                    statusViewerIntent.putExtra(SELECTED_STATUS, position).putParcelableArrayListExtra(STATUSES, statusesAdapter.getStatuses());
                    // Marks that the list came from the saved folder.
                    if (tag.equals(SAVEDS)) statusViewerIntent.putExtra(StatusViewerActivity.STARTED_FROM_SAVED, true);
                    startActivity(statusViewerIntent);
                }
                else
                {
                    // The item is toggled first and the count checked after, so deselecting the
                    // last item ends the mode.
                    statusesAdapter.toggleStatusSelection(position);
                    if (tag.equals(SAVEDS))
                    {
                        if (statusesAdapter.getSelectedStatusesCount() == 0)
                        {
                            // Makes ending the mode clear the adapter's selection as well.
                            clearSelection = true;
                            savedsActionMode.finish();
                        }
                        else setSavedsActionModeTitle();
                    }
                    else
                    {
                        if (statusesAdapter.getSelectedStatusesCount() == 0)
                        {
                            clearSelection = true;
                            imagesAndVideosActionMode.finish();
                        }
                        else setImagesAndVideosActionModeTitle();
                    }
                }
            }
        });

        statusesAdapter.setStatusLongClickListener(new StatusesAdapter.StatusLongClickListener()
        {
            @Override
            public void onStatusLongClick(int position)
            {
                // A long press only starts selection; once selecting, it does nothing and taps do
                // the toggling.
                if (!statusesAdapter.isCanSelect())
                {
                    statusesAdapter.toggleStatusSelection(position);
                    if (tag.equals(SAVEDS))
                    {
                        startSavedsActionMode();
                        setSavedsActionModeTitle();
                    }
                    else
                    {
                        startImagesAndVideosActionMode();
                        setImagesAndVideosActionModeTitle();
                    }
                }
            }
        });

        // The tag is restored first, because the branch below and onResume depend on it; a
        // selection list exists only if the mode was open when the state was saved.
        if (savedInstanceState != null)
        {
            tag = savedInstanceState.getString(TAG);
            ArrayList<String> selectionList = savedInstanceState.getStringArrayList(SELECTION_LIST);
            if (selectionList != null)
            {
                // Reopens the mode with the saved items.
                statusesAdapter.setSelectionList(selectionList);
                if (tag.equals(SAVEDS))
                {
                    startSavedsActionMode();
                    setSavedsActionModeTitle();
                } else
                {
                    startImagesAndVideosActionMode();
                    setImagesAndVideosActionModeTitle();
                }
            }
        }

        // The activity opens WhatsApp; the toggle methods show this button only when the image or
        // video list is empty.
        getView().findViewById(R.id.open_whatsapp_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) getActivity()).openWhatsapp();
            }
        });
    }

    private void setImagesAndVideosActionModeTitle()
    {
        // The title is just the number of selected items, e.g. "3".
        String title = String.format(Locale.getDefault(), "%d", statusesAdapter.getSelectedStatusesCount());
        imagesAndVideosActionMode.setTitle(title);
    }

    private void setSavedsActionModeTitle()
    {
        String title = String.format(Locale.getDefault(), "%d", statusesAdapter.getSelectedStatusesCount());
        savedsActionMode.setTitle(title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString(TAG, tag);
        // Stored only while selecting, so on restore its presence alone decides whether the mode
        // is reopened.
        if (statusesAdapter.isCanSelect()) outState.putStringArrayList(SELECTION_LIST, statusesAdapter.getSelectionList());
    }

    private void startImagesAndVideosActionMode()
    {
        // The cast requires the host to be MainActivity and throws ClassCastException otherwise.
        imagesAndVideosActionMode = ((MainActivity) getActivity()).startSupportActionMode(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                mode.getMenuInflater().inflate(R.menu.images_and_videos_action_mode_menu, menu);
                // The adapter enters selection only when the mode is actually created.
                statusesAdapter.startSelection();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // Returning false means the menu is never changed after it is inflated.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                if (item.getItemId() == R.id.download_menuItem)
                {
                    // Files already in the saved folder under the same name are skipped, so
                    // selecting three statuses of which one is already saved copies two.
                    ArrayList<File> statusesFiles = new ArrayList<>();
                    for (String filePath : statusesAdapter.getSelectionList())
                    {
                        File statusFile = new File(filePath);
                        File savedStatusFile = new File(Utils.getSavedsFolder(), statusFile.getName());

                        if (!savedStatusFile.exists()) statusesFiles.add(new File(filePath));
                    }

                    // The copy runs in the background; the selection is cleared and the mode
                    // closed at once without waiting for it.
                    new StatusDownloader(getActivity(), statusesFiles, getString(R.string.downloading), new StatusDownloader.DownloadCompleteListener()
                    {
                        @Override
                        public void onDownloadComplete()
                        {
                            // More than one copied file gets the plural message, and any other
                            // count gets the singular one.
                            if (statusesFiles.size() > 1) Toast.makeText(getActivity(), R.string.files_downloaded_successfully, Toast.LENGTH_SHORT).show();
                            else Toast.makeText(getActivity(), R.string.file_downloaded_successfully, Toast.LENGTH_SHORT).show();
                        }
                    }).execute();

                    // Clearing before finish leaves onDestroyActionMode nothing to clear, whatever
                    // the flag says.
                    statusesAdapter.clearSelection();
                    imagesAndVideosActionMode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Skipped when onPause ends the mode, so the selection lasts until onResume.
                if (clearSelection) statusesAdapter.clearSelection();
            }
        });
    }

    private void startSavedsActionMode()
    {
        savedsActionMode = ((MainActivity) getActivity()).startSupportActionMode(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                mode.getMenuInflater().inflate(R.menu.saveds_action_mode_menu, menu);
                statusesAdapter.startSelection();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                if (item.getItemId() == R.id.delete_menuItem)
                {
                    // Files are deleted only if the user confirms; choosing no or cancelling
                    // leaves the mode and the selection open.
                    new AlertDialog.Builder(getActivity()).setCancelable(true)
                            .setMessage(R.string.are_you_sure)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    statusesAdapter.deleteSelectionList();
                                    if (statusesAdapter.getSelectionList().size() > 1)
                                        Toast.makeText(getActivity(), R.string.files_deleted_successfully, Toast.LENGTH_SHORT).show();
                                    else Toast.makeText(getActivity(), R.string.file_deleted_successfully, Toast.LENGTH_SHORT).show();
                                    statusesAdapter.clearSelection();
                                    savedsActionMode.finish();
                                    // Rechecks the saved folder, so the empty message appears once
                                    // the last file is gone.
                                    toggleNoSavedStatusesFoundTextViewVisibility();
                                }
                            }).setNegativeButton(R.string.no, null)
                            .create()
                            .show();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                if (clearSelection) statusesAdapter.clearSelection();
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Ending the mode with clearSelection false keeps the selected items, so onResume can
        // reopen the mode.
        if (statusesAdapter.isCanSelect())
        {
            if (tag.equals(SAVEDS))
            {
                clearSelection = false;
                savedsActionMode.finish();
            } else
            {
                clearSelection = false;
                imagesAndVideosActionMode.finish();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        statusesAdapter.invalidateSelectionList();
        switch (tag)
        {
            case IMAGES:
            {
                if (statusesAdapter.isCanSelect())
                {
                    // If nothing is selected after the revalidation above, selection ends instead
                    // of the mode being reopened.
                    if (statusesAdapter.getSelectionList().isEmpty())
                    {
                        statusesAdapter.clearSelection();
                        imagesAndVideosActionMode.finish();
                    } else
                    {
                        startImagesAndVideosActionMode();
                        setImagesAndVideosActionModeTitle();
                    }
                }
                // The list is reloaded from disk on every resume, so statuses added or removed
                // while away show up.
                statusesAdapter.setStatuses(getImages());
                toggleNoImagesFoundVisibility();
                break;
            }
            case VIDEOS:
            {
                if (statusesAdapter.isCanSelect())
                {
                    if (statusesAdapter.getSelectionList().isEmpty())
                    {
                        statusesAdapter.clearSelection();
                        imagesAndVideosActionMode.finish();
                    } else
                    {
                        startImagesAndVideosActionMode();
                        setImagesAndVideosActionModeTitle();
                    }
                }
                statusesAdapter.setStatuses(getVideos());
                toggleNoVideosFoundVisibility();
                break;
            }
            case SAVEDS:
            {
                if (statusesAdapter.isCanSelect())
                {
                    if (statusesAdapter.getSelectionList().isEmpty())
                    {
                        statusesAdapter.clearSelection();
                        savedsActionMode.finish();
                    } else
                    {
                        startSavedsActionMode();
                        setSavedsActionModeTitle();
                    }
                }
                statusesAdapter.setStatuses(Utils.getSaveds());
                toggleNoSavedStatusesFoundTextViewVisibility();
                break;
            }
        }
        // Set back to true so that any later ending of the mode, other than through onPause,
        // clears the selection again.
        clearSelection = true;
    }

    private void toggleNoSavedStatusesFoundTextViewVisibility()
    {
        // An empty saved folder shows the no-saved-statuses text; unlike the image and video
        // lists, the open-WhatsApp button is left as it is.
        if (Utils.getSaveds().isEmpty()) getView().findViewById(R.id.no_saved_status_found_textView).setVisibility(View.VISIBLE);
        else getView().findViewById(R.id.no_saved_status_found_textView).setVisibility(View.GONE);
    }

    private void toggleNoImagesFoundVisibility()
    {
        // With no image statuses, both the message and the open-WhatsApp button are shown;
        // otherwise both are hidden.
        if (getImages().isEmpty())
        {
            getView().findViewById(R.id.no_images_textView).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.open_whatsapp_btn).setVisibility(View.VISIBLE);
        }
        else
        {
            getView().findViewById(R.id.no_images_textView).setVisibility(View.GONE);
            getView().findViewById(R.id.open_whatsapp_btn).setVisibility(View.GONE);
        }
    }

    private void toggleNoVideosFoundVisibility()
    {
        if (getVideos().isEmpty())
        {
            getView().findViewById(R.id.no_videos_textView).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.open_whatsapp_btn).setVisibility(View.VISIBLE);
        }
        else
        {
            getView().findViewById(R.id.no_videos_textView).setVisibility(View.GONE);
            getView().findViewById(R.id.open_whatsapp_btn).setVisibility(View.GONE);
        }
    }

    private static File getWhatsAppStatusesFolder()
    {
        // A fixed path below the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    /**
     * Lists the video files in the statuses folder, judged by file name, and sorts them by
     * Status's own ordering.
     */
    public static ArrayList<Status> getVideos()
    {
        ArrayList<Status> videos = new ArrayList<>();

        // listFiles gives null for a folder that is missing or can't be listed.
        File[] statusFiles = getWhatsAppStatusesFolder().listFiles();
        if (statusFiles != null)
        {
            for (File videoFile : statusFiles)
            {
                // The type is set from this filter rather than derived again from the name.
                if (isVideoFile(videoFile)) videos.add(new Status(videoFile.getAbsolutePath(), StatusesAdapter.VIDEO_STATUS, videoFile.lastModified()));
            }
        }
        Collections.sort(videos);

        return videos;
    }

    private static boolean isVideoFile(File file)
    {
        // The MIME type is guessed from the name alone, so a file with no known extension is left
        // out and the file contents are never read.
        String videoStatusMimeType = URLConnection.guessContentTypeFromName(file.getName());
        return videoStatusMimeType != null && videoStatusMimeType.startsWith("video");
    }

    /**
     * Works like getVideos, but for image files.
     */
    public static ArrayList<Status> getImages()
    {
        ArrayList<Status> images = new ArrayList<>();

        File[] statusFiles = getWhatsAppStatusesFolder().listFiles();
        if (statusFiles != null)
        {
            for (File imageFile : statusFiles)
            {
                // Sets the type to IMAGE_STATUS directly, where Utils.getSaveds derives it from
                // the file name.
                if (isImageFile(imageFile)) images.add(new Status(imageFile.getAbsolutePath(), StatusesAdapter.IMAGE_STATUS, imageFile.lastModified()));
            }
        }
        Collections.sort(images);

        return images;
    }

    private static boolean isImageFile(File file)
    {
        String imageStatusMimeType = URLConnection.guessContentTypeFromName(file.getName());
        return imageStatusMimeType != null && imageStatusMimeType.startsWith("image");
    }
}
