/*
 * Adapter that builds its own horizontal RecyclerView and fills it with one cell per distinct
 * album among the songs it is given. setItems reduces the song list to one representative song per
 * album value. onBindViewHolder then uses that song both to load the cover and to caption the
 * cell. The activity calls createView once to get the attached list, and calls setItems whenever
 * the songs change.
 */
package com.prisario.music.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import free.mediaplayer.mp3.audio.music.R;
import image.ImageLoader;
import util.ActivityLauncher;
import util.DensityUtils;

/**
 * The header row of an artist's songs: the albums of those songs side by side, each with its cover
 * and name.
 */
public class AlbumView extends RecyclerView.Adapter<AlbumView.AlbumHolder> {
    private final BaseActivity activity;
    /**
     * One representative Music per album, in first-seen order. setItems clears and refills it as a
     * whole.
     */
    private final List<Music> albums = new ArrayList<>();

    public AlbumView(BaseActivity activity) {
        this.activity = activity;
    }

    /** The horizontal list, album_recycler_height high. */
    public View createView() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ActivityLauncher.getDimensionPixelSize(activity, R.dimen.album_recycler_height)));
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(this);
        return list;
    }

    /** Keeps the first song of each album, in list order. */
    public void setItems(List<Music> musics) {
        // LinkedHashMap keeps insertion order, so albums appear in the order of their first song.
        // For example, songs A1 (album X), B1 (Y) and A2 (X) give [A1, B1]. A null album is a
        // single map key, so all songs without an album share one cell.
        Map<String, Music> byAlbum = new LinkedHashMap<>();
        if (musics != null) {
            for (Music music : musics) {
                if (!byAlbum.containsKey(music.getAlbum())) {
                    byAlbum.put(music.getAlbum(), music);
                }
            }
        }
        // With null input the map stays empty, so the row is cleared to zero items.
        albums.clear();
        albums.addAll(byAlbum.values());
        // Refreshes the whole list, since the set of albums can change in any way.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cover side is the row height minus 32dp. The 4dp padding on each side takes 8dp of
        // that, leaving 24dp for the one-line name. For example, a 160px row at density 2 gives
        // 160 - 64 = 96px squares.
        int size = ActivityLauncher.getDimensionPixelSize(activity, R.dimen.album_recycler_height)
                - DensityUtils.dpToPx(activity, 32f);
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dpToPx(activity, 4f);
        item.setPadding(pad, pad, pad, pad);
        ImageView cover = new ImageView(activity);
        item.addView(cover, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(activity);
        name.setSingleLine(true);
        item.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AlbumHolder(item, cover, name);
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        // Stores the representative song in the holder. Holders are recycled, so this is replaced
        // on every bind.
        holder.music = albums.get(position);
        // Passes the song with the ALBUM set type, so the cover is resolved for the album rather
        // than the single track.
        ImageLoader.loadCover(holder.cover, holder.music, MusicSet.ALBUM);
        holder.name.setText(holder.music.getAlbum());
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        Music music;

        AlbumHolder(View itemView, ImageView cover, TextView name) {
            super(itemView);
            this.cover = cover;
            this.name = name;
        }
    }
}
