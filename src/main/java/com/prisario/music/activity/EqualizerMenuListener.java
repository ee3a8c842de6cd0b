/*
 * Handles the equalizer toolbar menu. Choosing the type item opens EqualizerController's type
 * dialog, gated by ClickGuard, and the dialog's callback makes the activity rebuild its band
 * sliders.
 */
package com.prisario.music.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import free.mediaplayer.mp3.audio.music.R;

import equalizer.EqualizerController;
import app.equalizer.EqualizerModel;
import equalizer.EqualizerUtils;

import util.ClickGuard;

class EqualizerMenuListener implements Toolbar.OnMenuItemClickListener {
    final ActivityEqualizer activity;

    EqualizerMenuListener(ActivityEqualizer activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_equalizer_type) {
            if (ClickGuard.canClick()) {
                // After a type change, the band count is read again before the refresh event, so
                // the adapter's slider count matches the new equalizer.
                EqualizerController.showTypeDialog(activity, () -> {
                    activity.presetAdapter.setBandCount(EqualizerUtils.getBands());
                    activity.onEqualizerChanged(new EqualizerModel.EqualizerEvent(false, false, false, true));
                });
            }
        }
        // Every item is reported as handled, including items other than the type entry.
        return true;
    }
}
