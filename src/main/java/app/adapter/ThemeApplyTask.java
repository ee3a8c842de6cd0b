/*
 * Loads a chosen theme's resources for the adapter's activity. If loading fails, it shows a
 * failure toast and stops; otherwise it posts a ThemeUiUpdate to the activity's UI thread to apply
 * the theme.
 */
package app.adapter;

import app.theme.PictureColorTheme;
import util.ToastUtil;

import free.mediaplayer.mp3.audio.music.R;

class ThemeApplyTask implements Runnable {
    final SkinAdapter adapter;
    final PictureColorTheme theme;

    ThemeApplyTask(SkinAdapter adapter, PictureColorTheme theme) {
        this.adapter = adapter;
        this.theme = theme;
    }

    @Override
    public void run() {
        if (!this.theme.loadResources(this.adapter.activity)) {
            ToastUtil.show(this.adapter.activity, R.string.failed);
            return;
        }
        this.adapter.activity.runOnUiThread(new ThemeUiUpdate(this));
    }
}
