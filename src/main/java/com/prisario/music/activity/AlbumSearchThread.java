package com.prisario.music.activity;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import dialog.DialogHelper;
import free.mediaplayer.mp3.audio.music.R;

/**
 * Runs the album picture search off the main thread, then closes the waiting dialog and fills
 * the grid, or says why there is nothing (offline or failed, or no pictures).
 */
class AlbumSearchThread extends Thread {
    private final ActivityAlbumGetter activity;
    private final TextView emptyView;

    AlbumSearchThread(ActivityAlbumGetter activity, TextView emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        List<String> list = activity.fetchAlbumList(activity.albumData.title, activity.albumData.artist, activity.createImageSource());
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            DialogHelper.dismissAll(activity);
            if (list == null || list.isEmpty()) {
                emptyView.setText(list == null ? R.string.album_search_failed : R.string.album_search_empty);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            activity.adapter = new AlbumAdapter(activity, list);
            activity.gridView.setAdapter(activity.adapter);
        });
    }
}
