/*
 * Plays one video file with ExoPlayer, looping it and pausing while the fragment is not resumed.
 * onViewCreated creates and prepares the player from the file path and a saved position. onResume
 * and onPause switch play-when-ready, and onDestroy releases the player. The path, stored under
 * the image viewer's key, and the playback position survive recreation through the saved state.
 */
package com.brasalix.statussaverforwhatsapp.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brasalix.statussaverforwhatsapp.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayerFragment extends Fragment
{
    private String statusFilePath;
    private SimpleExoPlayer player;
    /**
     * Zero for a new fragment, so playback starts at the beginning; after recreation it holds the
     * saved position in milliseconds.
     */
    private long playerPosition;
    private static final String PLAYER_POSITION = "player_position";

    public VideoPlayerFragment() {}

    public VideoPlayerFragment(String statusFilePath)
    {
        this.statusFilePath = statusFilePath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's decoders and resources; the player can't be used afterwards.
        player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the prepared media and the current position, so onResume continues from
        // the same point.
        player.setPlayWhenReady(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            // Uses the same key constant as ImageViewerFragment, so both fragments store their
            // path under one name.
            statusFilePath = savedInstanceState.getString(ImageViewerFragment.STATUS_FILE_PATH);
            playerPosition = savedInstanceState.getLong(PLAYER_POSITION);
        }

        PlayerView playerView = view.findViewById(R.id.player_view);
        // A new player is made each time the view is built, and it is stored in the field that the
        // lifecycle methods use.
        playerView.setPlayer(player = ExoPlayerFactory.newSimpleInstance(getActivity()));
        player.addListener(new Player.EventListener()
        {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                // Seeking back to 0 at the end, with play-when-ready still true, makes the video
                // loop.
                if(playbackState == Player.STATE_ENDED) player.seekTo(0);
            }
        });

        // The true argument lets the player handle audio focus itself, pausing when another app
        // takes focus.
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build(), true);
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), getActivity().getPackageName()));
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(defaultDataSourceFactory);
        // A plain absolute path parses to a URI with no scheme, which the default data source
        // reads as a local file.
        MediaSource mediaSource = factory.createMediaSource(Uri.parse(statusFilePath));
        player.prepare(mediaSource);
        // Seeking after prepare restores the saved position; for a new fragment this is 0.
        player.seekTo(playerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(ImageViewerFragment.STATUS_FILE_PATH, statusFilePath);
        // Saves the player's live position rather than the field, so the point reached when saving
        // carries over.
        outState.putLong(PLAYER_POSITION, player.getCurrentPosition());
    }
}
