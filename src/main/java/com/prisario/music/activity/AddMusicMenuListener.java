/*
 * A sort tap opens the sort dialog for all songs, anchored on the sort item's view. A done tap
 * with nothing picked shows a toast; otherwise it calls showInterstitialAd.
 */
package com.prisario.music.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.MusicSet;

import app.billing.UiHelper;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/** ActivityAddMusic's toolbar menu: sort the song list, or add the picked songs to the set. */
class AddMusicMenuListener implements Toolbar.OnMenuItemClickListener {
    private final ActivityAddMusic activity;

    AddMusicMenuListener(ActivityAddMusic activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_sort) {
            UiHelper.showSetSortDialog(activity, new MusicSet(MusicSet.ALL), activity.toolbar.findViewById(R.id.menu_sort));
        } else if (item.getItemId() == R.id.menu_done) {
            if (activity.selectedMusics.isEmpty()) {
                ToastUtil.show(activity, R.string.select_musics_empty);
            } else {
                activity.showInterstitialAd();
            }
        }
        // Every item counts as handled, even one that matches neither id.
        return true;
    }
}
