/*
 * Backs a grid of status thumbnails with optional multi-selection. Selection is kept as a list of
 * file paths rather than positions, so it survives the status list being replaced, and canSelect
 * switches rendering into selection mode. Taps and long presses are forwarded by adapter position
 * to the optional listeners. Pruning and deleting selected items act on the files on disk.
 */
package com.brasalix.statussaverforwhatsapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brasalix.statussaverforwhatsapp.R;
import com.brasalix.statussaverforwhatsapp.models.Status;

import java.io.File;
import java.util.ArrayList;

public class StatusesAdapter extends RecyclerView.Adapter<StatusesAdapter.StatusViewHolder> {

    private ArrayList<Status> statuses;
    /**
     * Type constants compared against Status.getStatusType to choose the play icon and, elsewhere,
     * the viewer page kind.
     */
    public static final String IMAGE_STATUS = "image_status";
    public static final String VIDEO_STATUS = "video_status";
    private StatusClickListener statusClickListener;
    private StatusLongClickListener statusLongClickListener;
    /**
     * Paths of selected statuses; setSelectionList can replace it with a caller's list.
     */
    private ArrayList<String> selectionList;
    private boolean canSelect;


    public StatusesAdapter(ArrayList<Status> statuses) {
        this.statuses = statuses;
        // The field has no initializer, so this check always passes and the list is created here.
        if (selectionList == null) {
            selectionList = new ArrayList<>();
        }
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    public void setStatusLongClickListener(StatusLongClickListener statusLongClickListener) {
        this.statusLongClickListener = statusLongClickListener;
    }

    /**
     * Adopts the caller's list as-is and turns selection mode on, but does not redraw.
     */
    public void setSelectionList(ArrayList<String> selectionList) {
        this.selectionList = selectionList;
        canSelect = true;
    }

    public void setStatuses(ArrayList<Status> statuses) {
        this.statuses = statuses;
        notifyDataSetChanged();
    }

    /**
     * Removes paths whose file no longer exists. It walks backward so a removal does not shift
     * entries not yet visited.
     */
    public void invalidateSelectionList() {
        for (int i = selectionList.size() - 1; i >= 0; i--) {
            if (!new File(selectionList.get(i)).exists()) {
                selectionList.remove(selectionList.get(i));
            }
        }
    }

    public ArrayList<String> getSelectionList() {
        return selectionList;
    }

    public void startSelection() {
        canSelect = true;
        notifyDataSetChanged();
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    /**
     * Toggles by path: tapping position 3 twice adds and then removes its path, and only that row
     * is rebound.
     */
    public void toggleStatusSelection(int adapterPosition) {
        if (selectionList.contains(getStatuses().get(adapterPosition).getStatusFilePath())) {
            selectionList.remove(getStatuses().get(adapterPosition).getStatusFilePath());
        } else {
            selectionList.add(getStatuses().get(adapterPosition).getStatusFilePath());
        }
        notifyItemChanged(adapterPosition);
    }

    public void clearSelection() {
        selectionList.clear();
        canSelect = false;
        notifyDataSetChanged();
    }

    /**
     * Walks backward so remove(i) does not skip the following item. Each matching file is deleted
     * and its Status dropped, but selectionList is left as is and no notify call is made here.
     */
    public void deleteSelectionList() {
        for (int i = getStatuses().size() - 1; i >= 0; i--) {
            if (selectionList.contains(getStatuses().get(i).getStatusFilePath())) {
                new File(getStatuses().get(i).getStatusFilePath()).delete();
                getStatuses().remove(i);
            }
        }
    }

    public int getSelectedStatusesCount() {
        return selectionList.size();
    }


    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
        // Glide loads a thumbnail from the path for images and videos alike; centerCrop fills the
        // item.
        Glide.with(holder.thumbnail).load(getStatuses().get(position).getStatusFilePath()).centerCrop().into(holder.thumbnail);
        if (getStatuses().get(position).getStatusType().equals(IMAGE_STATUS)) {
            holder.playIcon.setVisibility(View.GONE);
        } else if (getStatuses().get(position).getStatusType().equals(VIDEO_STATUS)) {
            holder.playIcon.setVisibility(View.VISIBLE);
        }
        // In selection mode, selected items show the mark at full opacity and unselected ones are
        // dimmed to half; outside it, every item is fully opaque with no mark.
        if (canSelect) {
            if (selectionList.contains(getStatuses().get(position).getStatusFilePath())) {
                holder.selectionMark.setVisibility(View.VISIBLE);
                holder.thumbnail.setAlpha(1f);
            } else {
                holder.selectionMark.setVisibility(View.GONE);
                holder.thumbnail.setAlpha(0.5f);
            }
        } else {
            holder.selectionMark.setVisibility(View.GONE);
            holder.thumbnail.setAlpha(1f);
        }


    }

    @Override
    public int getItemCount() {
        return getStatuses().size();
    }

    public ArrayList<Status> getStatuses() {
        return statuses;
    }


    class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private AppCompatImageView thumbnail;
        private AppCompatImageView playIcon;
        private AppCompatImageView selectionMark;

        StatusViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            playIcon = itemView.findViewById(R.id.play_icon);
            selectionMark = itemView.findViewById(R.id.selection_mark);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (statusClickListener != null) {
                // The position is read at click time, so it reflects changes made to the list
                // since binding.
                statusClickListener.onStatusClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (statusLongClickListener != null) {
                statusLongClickListener.onStatusLongClick(getAdapterPosition());
            }
            // Returning false leaves the long press unhandled, so the view may still deliver a
            // normal click on release.
            return false;
        }
    }

    public interface StatusClickListener {
        void onStatusClick(int adapterPosition);
    }

    public interface StatusLongClickListener {
        void onStatusLongClick(int adapterPosition);
    }
}
