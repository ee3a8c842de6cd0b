/*
 * Backs the playlists screen's list and its drag reordering. setItems keeps the given list itself,
 * not a copy. onBindViewHolder skins each row, loads its cover with a default chosen by the set's
 * id, and stores the set on the holder for the tap. onItemMove swaps two rows, renumbers every row
 * from index 4 on, and saves that order off the main thread.
 */
package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ListUtil;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.builder.BackupTextFormatter;
import app.drag.DragAdapter;
import app.image.DefaultCovers;
import app.theme.ThemeManager;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import image.ImageLoader;

/**
 * The rows of the playlists screen: the four built-in lists, then the user's playlists, which can
 * be dragged into a new order (saved at once). A tap opens the list's songs.
 */
class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> implements DragAdapter {
    private final ActivityPlaylist activity;
    private final LayoutInflater inflater;
    /**
     * Holds the very list passed to setItems, so the swaps in onItemMove change that same list.
     */
    private List<MusicSet> items = new ArrayList<>();

    PlaylistAdapter(ActivityPlaylist activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    void setItems(List<MusicSet> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A move with either index outside the list is ignored, so Collections.swap never gets an
        // out-of-range index.
        if (ListUtil.isInvalidIndex(items, fromPosition) || ListUtil.isInvalidIndex(items, toPosition)) {
            return;
        }
        Collections.swap(items, fromPosition, toPosition);
        // Rows 0 to 3 are left out, and the rest is copied so the background save reads a list
        // that later swaps do not change. Example: with six rows, swapping rows 4 and 5 gives a
        // copy of [row 5, row 4] with sort indexes 1 and 2.
        final List<MusicSet> copy = new ArrayList<>(items.subList(4, items.size()));
        for (int i = 0; i < copy.size(); i++) {
            copy.get(i).setSortIndex(i + 1);
        }
        // AsyncRunner keeps the database write off the main thread.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().saveMusicSetOrder(copy);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(items);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.fragment_playlist_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Applied on every bind, so a recycled row takes the current skin.
        ThemeManager.getInstance().applySkin(holder.itemView);
        MusicSet set = items.get(position);
        holder.set = set;
        ImageLoader.load(holder.cover, set, DefaultCovers.forSetId(set.getId()));
        holder.title.setText(BackupTextFormatter.getDisplayName(set));
        holder.extra.setText(BackupTextFormatter.getDescription(set));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView title;
        final TextView extra;
        MusicSet set;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_image);
            title = itemView.findViewById(R.id.music_item_title);
            extra = itemView.findViewById(R.id.music_item_extra);
            itemView.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ActivityPlaylistMusic.start(activity, set);
        }
    }
}
