/*
 * Shows the play queue as rows and turns taps into AudioController calls. setMusics copies the
 * given songs into the adapter's list. onBindViewHolder compares each position with
 * AudioController's playing index to mark one row. The holder acts as one listener for both the
 * row and its delete button and tells them apart by view id.
 */
package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayStateView;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;

/**
 * QueueListActivity's rows: title and artist, the playing row marked; a tap plays the row, the
 * swipe menu's delete takes it out of the queue.
 */
class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.Holder> {
    private final QueueListActivity activity;
    private final LayoutInflater inflater;
    /**
     * Filled only by setMusics, which replaces its whole content; positions in this list are the
     * ones compared with the playing index.
     */
    private final List<Music> musics = new ArrayList<>();

    QueueAdapter(QueueListActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    void setMusics(List<Music> list) {
        musics.clear();
        musics.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.fragment_play_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Music music = musics.get(position);
        // A row's position is treated as its queue index, so the mark is right only while this
        // list follows the controller's queue order; a negative playing index marks no row.
        boolean playing = position == AudioController.getInstance().getPlayingIndex();
        holder.title.setText(music.getTitle());
        holder.title.setSelected(playing);
        holder.artist.setText(music.getArtist());
        holder.state.setVisibility(playing);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final PlayStateView state;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.musicplay_list_item_title);
            artist = view.findViewById(R.id.musicplay_list_item_artist);
            state = view.findViewById(R.id.musicplay_list_item_state);
            // The shared row layout's favourite and menu buttons are not used in the queue.
            view.findViewById(R.id.musicplay_list_item_favourite).setVisibility(View.GONE);
            view.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            view.findViewById(R.id.item_view).setOnClickListener(this);
            view.findViewById(R.id.btnDelete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative while the row is being removed or the data is
            // changing, and a tap at that moment does nothing.
            if (position < 0 || position >= musics.size()) {
                return;
            }
            if (v.getId() == R.id.btnDelete) {
                AudioController.getInstance().removeMusic(musics.get(position));
            } else {
                AudioController.getInstance().playMusicList(null, position);
            }
        }
    }
}
