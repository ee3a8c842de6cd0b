/*
 * setMusicList stores the full list and applies the current query again, which rebuilds musicList
 * and redraws the rows. Each row binds from musicList and reads the activity's excludedMusics and
 * selectedMusics. A tap toggles the song in selectedMusics, updates its check mark at once and
 * asks the activity to refresh its select-all state.
 */
package com.prisario.music.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.audio.MusicUtil;
import app.dialog.builder.TextStyleHelper;
import app.image.CoverLoader;
import free.mediaplayer.mp3.audio.music.R;

/**
 * ActivityAddMusic's song rows, filtered by the search query. A tap picks or drops a song;
 * songs the set already holds are shown ticked and disabled.
 */
class MusicAddAdapter extends RecyclerView.Adapter<MusicAddAdapter.Holder> {
    private final ActivityAddMusic activity;
    private final LayoutInflater inflater;
    /**
     * The unfiltered songs; setMusicList replaces this reference rather than copying into it.
     */
    private List allMusics = new ArrayList();
    /** The rows shown: allMusics passing the query. */
    final List musicList = new ArrayList();
    /**
     * Starts empty, so every song shows until a search is typed.
     */
    private String query = "";

    MusicAddAdapter(ActivityAddMusic activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    void setMusicList(List musics) {
        allMusics = musics;
        // Applies the last query again, so a reload keeps the search in place.
        setQuery(query);
    }

    /** query is lowercased by the caller; empty shows every song. */
    void setQuery(String query) {
        this.query = query;
        musicList.clear();
        for (Music music : (List<Music>) allMusics) {
            // A song passes when its lowercased title or artist contains the query; a null field
            // never matches. Example: query "be" keeps a song titled "Believer".
            if (TextUtils.isEmpty(query) || (music.getTitle() != null && music.getTitle().toLowerCase().contains(query))
                    || (music.getArtist() != null && music.getArtist().toLowerCase().contains(query))) {
                musicList.add(music);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Music music = (Music) musicList.get(position);
        // Stored so the holder's click acts on the song now bound to this row.
        holder.music = music;
        CoverLoader.loadMusicCover(holder.cover, music, 1);
        holder.title.setText(MusicUtil.highlightText(music.getTitle(), query, activity.theme.getThemeColor()));
        holder.artist.setText(MusicUtil.highlightText(music.getArtist(), query, activity.theme.getThemeColor()));
        holder.duration.setText(MusicUtil.formatTime(music.getTrackNumber()));
        // A song the set already holds is disabled so it cannot be tapped, and it is drawn ticked
        // but faint at alpha 0.2.
        boolean excluded = activity.excludedMusics.contains(music);
        holder.itemView.setEnabled(!excluded);
        holder.check.setAlpha(excluded ? 0.2f : 1f);
        holder.check.setSelected(excluded || activity.selectedMusics.contains(music));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final ImageView check;
        final TextView title;
        final TextView artist;
        final TextView duration;
        Music music;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.music_item_image);
            check = view.findViewById(R.id.music_item_menu);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            duration = view.findViewById(R.id.music_item_duration);
            TextStyleHelper.applyTitleStyle(title, artist);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // remove returns true when the song was already picked, which drops it; otherwise the
            // song is added.
            if (!activity.selectedMusics.remove(music)) {
                activity.selectedMusics.add(music);
            }
            // Only this row's check mark changes; the list is not rebound.
            check.setSelected(activity.selectedMusics.contains(music));
            activity.updateSelectAllState();
        }
    }
}
