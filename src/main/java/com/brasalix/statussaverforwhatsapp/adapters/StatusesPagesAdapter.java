/*
 * Pager adapter that builds a video player or image viewer fragment for each status according to
 * its type. It gives FragmentStateAdapter stable item ids taken from Status hash codes, kept in a
 * list parallel to statuses, so that removing one page lets the pager drop the matching fragment.
 */
package com.brasalix.statussaverforwhatsapp.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brasalix.statussaverforwhatsapp.fragments.ImageViewerFragment;
import com.brasalix.statussaverforwhatsapp.fragments.VideoPlayerFragment;
import com.brasalix.statussaverforwhatsapp.models.Status;

import java.util.ArrayList;

public class StatusesPagesAdapter extends FragmentStateAdapter {

    private ArrayList<Status> statuses;
    /**
     * Same order as statuses; getItemId and containsItem depend on the two lists staying aligned.
     */
    private ArrayList<Long> ids;

    public StatusesPagesAdapter(FragmentActivity fragmentActivity, ArrayList<Status> statuses) {
        super(fragmentActivity);
        this.statuses = statuses;
        ids = new ArrayList<>();
        for(Status status : statuses){
            ids.add((long) status.hashCode());
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if(getStatuses().get(position).getStatusType().equals(StatusesAdapter.VIDEO_STATUS)){
            return new VideoPlayerFragment(getStatuses().get(position).getStatusFilePath());
        }else{
            return new ImageViewerFragment(getStatuses().get(position).getStatusFilePath());
        }
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        return ids.contains(itemId);
    }

    public ArrayList<Status> getStatuses() {
        return statuses;
    }

    public int removeStatusFromSaveds(int position) {

        // The id is boxed so it is removed by value, not treated as an index, and it is removed
        // before its Status.
        ids.remove((Long) (long) getStatuses().get(position).hashCode());

        getStatuses().remove(position);
        notifyItemRemoved(position);
        // Returns the remaining count; the viewer finishes when this reaches 0.
        return getStatuses().size();
    }

    @Override
    public int getItemCount() {
        return getStatuses().size();
    }
}
