/*
 * Only the new-playlist item is handled; it shows NewPlaylistDialog over the screen's musicList.
 * Any other item returns false, leaving it to other handling.
 */
package com.prisario.music.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.dialog.NewPlaylistDialog;
import free.mediaplayer.mp3.audio.music.R;

/** ActivityAddToPlayList's menu: a new playlist that gets the screen's songs (target 2). */
class AddToPlayListMenuListener implements Toolbar.OnMenuItemClickListener {
    private final ActivityAddToPlayList activity;

    AddToPlayListMenuListener(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_new_playlist) {
            NewPlaylistDialog.createForList(activity.musicList, 2).show(activity.getSupportFragmentManager(), null);
            return true;
        }
        return false;
    }
}
