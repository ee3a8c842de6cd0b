/*
 * Lists the playlists in rows on the add-to-playlist screen and, on a tap, writes the screen's
 * songs into the chosen playlist. setSets fills the adapter's own list from the loader.
 * onBindViewHolder paints each row and records its MusicSet on the holder. The holder's click
 * reads that MusicSet, runs the write through AsyncRunner, then returns to the UI thread to show
 * the outcome and close the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.builder.BackupTextFormatter;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import image.ImageLoader;
import util.ClickGuard;
import util.ToastUtil;

/**
 * ActivityAddToPlayList's playlists; a tap adds the screen's songs to that playlist and closes it.
 */
class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.Holder> {
    private final ActivityAddToPlayList activity;
    private final LayoutInflater inflater;
    /**
     * The adapter's own copy: setSets clears it and copies the given list in, so later changes to
     * the caller's list do not reach the rows.
     */
    private final List<MusicSet> sets = new ArrayList<>();

    PlayListAdapter(ActivityAddToPlayList activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    void setSets(List<MusicSet> list) {
        sets.clear();
        sets.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MusicSet set = sets.get(position);
        // Stored for onClick, which does no position lookup; each rebind of a recycled holder
        // replaces it.
        holder.set = set;
        ImageLoader.loadMusicSetCover(holder.album, set, R.drawable.vector_playlist_add);
        holder.title.setText(set.getName());
        holder.extra.setText(BackupTextFormatter.getDescription(set));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView album;
        final TextView title;
        final TextView extra;
        MusicSet set;

        Holder(View view) {
            super(view);
            album = view.findViewById(R.id.music_item_album);
            title = view.findViewById(R.id.music_item_title);
            extra = view.findViewById(R.id.music_item_extra);
            // The shared row layout has a checkbox that this screen does not use.
            view.findViewById(R.id.music_item_checkbox).setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read once into a final local, so the background runnable keeps this playlist even if
            // the holder is rebound to another row before the runnable runs.
            final MusicSet target = set;
            if (target == null || activity.musicList == null || !ClickGuard.canClick()) {
                return;
            }
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean added = MusicDataManager.getInstance()
                            .addMusicsToSets(activity.musicList, Collections.singletonList(target));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When addMusicsToSets returns false, list_contains_music is shown;
                            // the screen closes in either case.
                            ToastUtil.show(activity, added ? R.string.succeed : R.string.list_contains_music);
                            activity.finish();
                        }
                    });
                }
            });
        }
    }
}
