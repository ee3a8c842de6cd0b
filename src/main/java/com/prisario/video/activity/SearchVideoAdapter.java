/*
 * Keeps its own copy of the results, replaced together with the keyword by setData, which redraws
 * every row. Binding marks the keyword in each display name with the skin's accent colour and
 * shows duration and thumbnail. Each holder remembers the item it was last bound to; a click hides
 * the keyboard, makes that item's set current in PlayerManager and opens playback with a snapshot
 * of the results as they are then.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import java.util.ArrayList;
import java.util.List;

import app.sleep.PlayerManager;
import app.theme.ThemeManager;
import free.mediaplayer.mp3.audio.music.R;
import helper.MediaSetHelper;
import helper.SubtitleFormatter;
import mediautil.MediaItemUtil;
import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;
import util.DateUtil;
import util.KeyboardUtil;

/** SearchActivity's results, the typed text marked in each title; a tap plays the results from that video. */
class SearchVideoAdapter extends RecyclerView.Adapter<SearchVideoAdapter.Holder> {
    private final LayoutInflater inflater;
    private final SearchActivity activity;
    /**
     * A private copy, so later changes to the list given to setData do not reach the adapter.
     */
    private final List<MediaItem> videos = new ArrayList<>();
    private String keyword;

    SearchVideoAdapter(Context context, SearchActivity activity) {
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    /**
     * The list is raw, so its elements are copied unchecked; each must be a MediaItem, or
     * getItemId and binding throw ClassCastException when they reach it.
     */
    @SuppressWarnings("unchecked")
    void setData(List videos, String keyword) {
        this.videos.clear();
        this.videos.addAll(videos);
        this.keyword = keyword;
        // Every row is redrawn, since both the list and the highlighted keyword may have changed.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return videos.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.video_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaItem item = videos.get(position);
        // Stored so a click plays the video this row shows now, not one from an earlier bind of a
        // recycled holder.
        holder.item = item;
        holder.title.setText(SubtitleFormatter.highlightKeyword(MediaItemUtil.getDisplayName(item), keyword,
                ThemeManager.getInstance().getCurrentSkin().getAccentColor()));
        holder.duration.setText(DateUtil.formatTime(item.getDuration()));
        ThumbnailLoader.load(holder.thumb, new ThumbnailRequest(item).setPlaceholder(MediaSetHelper.getPlaceholder(false, false)));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumb;
        final TextView title;
        final TextView duration;
        MediaItem item;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.video_item_thumb);
            title = view.findViewById(R.id.video_item_title);
            duration = view.findViewById(R.id.video_item_duration);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            KeyboardUtil.hideSoftInput(activity.searchEdit, activity);
            PlayerManager.getInstance().setCurrentMediaSet(MediaItemUtil.resolveMediaSet(null, item));
            // A new ArrayList is handed over, so a later search calling setData does not change
            // the queue being played.
            VideoPlayOpener.doVideoItemClicked(activity, new ArrayList<>(videos), item);
        }
    }
}
