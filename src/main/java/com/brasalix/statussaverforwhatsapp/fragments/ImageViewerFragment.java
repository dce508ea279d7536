/*
 * Displays one image file in a zoomable view, loading it with Glide from a path given at
 * construction. The path is written to the saved state and read back in onViewCreated, because a
 * fragment the system recreates comes back through the empty constructor with no path.
 */
package com.brasalix.statussaverforwhatsapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.brasalix.statussaverforwhatsapp.R;
import com.jsibbold.zoomage.ZoomageView;

public class ImageViewerFragment extends Fragment
{
    /**
     * Null until the path constructor sets it or saved state restores it.
     */
    private String statusFilePath;
    public static final String STATUS_FILE_PATH = "status_file_path";

    public ImageViewerFragment() {}

    public ImageViewerFragment(String statusFilePath)
    {
        this.statusFilePath = statusFilePath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Restoring here covers recreation, when the no-argument constructor left the path null.
        if(savedInstanceState != null) statusFilePath = savedInstanceState.getString(STATUS_FILE_PATH);

        ZoomageView imageView = view.findViewById(R.id.image_view);
        Glide.with(imageView).load(statusFilePath).into(imageView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(STATUS_FILE_PATH, statusFilePath);
    }
}
