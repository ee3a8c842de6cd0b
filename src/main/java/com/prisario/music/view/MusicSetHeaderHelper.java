package com.prisario.music.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import app.dialog.NewPlaylistDialog;
import free.mediaplayer.mp3.audio.music.R;
import popup.PlaylistManagePopup;
import util.ClickGuard;

/**
 * The header row of the playlists tab: "Playlists (n)" for the user's own lists, a button that
 * creates a playlist and one that opens the playlist management menu.
 */
public class MusicSetHeaderHelper implements View.OnClickListener {
    /** The built-in lists that lead the list (favourite, recently added, most and recently played). */
    private static final int BUILT_IN_COUNT = 4;
    private final BaseActivity activity;
    private TextView countView;
    private int count;

    public MusicSetHeaderHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_playlist_header, null);
        countView = view.findViewById(R.id.playlist_count);
        view.findViewById(R.id.playlist_new).setOnClickListener(this);
        view.findViewById(R.id.playlist_manage).setOnClickListener(this);
        showCount();
        return view;
    }

    /** The tab's whole list, built-in lists first. */
    public void setData(List musicSets) {
        count = musicSets == null ? 0 : Math.max(0, musicSets.size() - BUILT_IN_COUNT);
        showCount();
    }

    private void showCount() {
        if (countView != null) {
            countView.setText("(" + count + ")");
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.check()) {
            return;
        }
        if (v.getId() == R.id.playlist_new) {
            NewPlaylistDialog.createForTarget(0).show(activity.getSupportFragmentManager(), null);
        } else {
            new PlaylistManagePopup(activity).show(v);
        }
    }
}
