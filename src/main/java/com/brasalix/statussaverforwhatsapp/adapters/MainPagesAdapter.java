/*
 * Supplies the three pages of the main pager, each a StatusesFragment built with a different mode:
 * position 0 images, position 1 videos, and any other position saved statuses.
 */
package com.brasalix.statussaverforwhatsapp.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brasalix.statussaverforwhatsapp.fragments.StatusesFragment;

public class MainPagesAdapter extends FragmentStateAdapter {

    public MainPagesAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position){
            case 0:
                return new StatusesFragment(StatusesFragment.IMAGES);

            case 1:
                return new StatusesFragment(StatusesFragment.VIDEOS);

            default:
                return new StatusesFragment(StatusesFragment.SAVEDS);
        }
    }

    @Override
    public int getItemCount() {
        // With a fixed count of three, the default branch above serves only position 2.
        return 3;
    }
}
