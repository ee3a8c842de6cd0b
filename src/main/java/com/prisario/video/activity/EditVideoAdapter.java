/*
 * Reads EditActivity's videos and selectedPositions directly instead of keeping copies, so whoever
 * changes that list must notify this adapter, as EditLoadVideosTask does. Binding takes title,
 * duration and thumbnail from each MediaItem and tints selected rows. Selection is kept by
 * position, not by video id, so after a reload the same slots stay selected even if other videos
 * now fill them. A row click flips its position in the selection, rebinds that row and lets the
 * activity refresh its selection state.
 */
package com.prisario.video.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;

import app.theme.ThemeManager;
import free.mediaplayer.mp3.audio.music.R;
import helper.MediaSetHelper;
import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;
import util.DateUtil;

/** EditActivity's videos; a tap selects or unselects one, and selected rows are tinted. */
class EditVideoAdapter extends RecyclerView.Adapter<EditVideoAdapter.Holder> {
    private final EditActivity activity;
    private final LayoutInflater inflater;

    EditVideoAdapter(EditActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public long getItemId(int position) {
        // The cast shows the activity's list is not typed as MediaItem; every element must be one
        // or this throws ClassCastException.
        return ((MediaItem) activity.videos.get(position)).getId();
    }

    @Override
    public int getItemCount() {
        return activity.videos.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.video_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaItem item = (MediaItem) activity.videos.get(position);
        holder.title.setText(item.getTitle());
        holder.duration.setText(DateUtil.formatTime(item.getDuration()));
        ThumbnailLoader.load(holder.thumb, new ThumbnailRequest(item).setPlaceholder(MediaSetHelper.getPlaceholder(false, false)));
        // The lookup uses the row's position, so selection belongs to a slot in the list rather
        // than to a video.
        boolean selected = activity.selectedPositions.contains(position);
        holder.itemView.setActivated(selected);
        // An alpha of 0x40 out of 0xFF gives about a quarter of the accent colour; unselected rows
        // are set transparent so a recycled view loses an earlier tint.
        holder.itemView.setBackgroundColor(selected ? ColorUtils.setAlphaComponent(
                ThemeManager.getInstance().getCurrentSkin().getAccentColor(), 0x40) : Color.TRANSPARENT);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumb;
        final TextView title;
        final TextView duration;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.video_item_thumb);
            title = view.findViewById(R.id.video_item_title);
            duration = view.findViewById(R.id.video_item_duration);
            view.setOnClickListener(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A click can arrive after the row has left the adapter, for example while a change is
            // still being laid out; there is then nothing to toggle.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // remove returns false when the position was not selected, so one call both tests and
            // unselects, and only a miss adds it.
            if (!activity.selectedPositions.remove(position)) {
                activity.selectedPositions.add(position);
            }
            // Only this row is rebound, which redraws its tint from the updated selection.
            notifyItemChanged(position);
            activity.updateSelectionState();
        }
    }
}
