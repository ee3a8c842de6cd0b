/*
 * Runs once a lyric rename is complete. It shows a success toast, gives the renamed LyricFile the
 * new file's name and path, and then walks the AudioController listeners. A lyric list activity
 * receives the path update and a lyric browser reloads; null entries and other listeners are
 * skipped.
 */
package app.dialog;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.base.MusicStateListener;
import util.ToastUtil;

import java.util.List;

class RenameSuccessTask implements Runnable {
    final RenameResultCallback callback;

    RenameSuccessTask(RenameResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtil.show(callback.clickListener.dialog.activity, R.string.rename_success);
        callback.clickListener.lyricFile.setName(callback.file.getName());
        callback.clickListener.lyricFile.setPath(callback.file.getPath());
        for (MusicStateListener listener : (List<MusicStateListener>) AudioController.getInstance().getListeners()) {
            if (listener != null) {
                if (listener instanceof ActivityLyricList) {
                    ((ActivityLyricList) listener).updateMusicLyric(callback.clickListener.dialog.lyricFile.getPath(), callback.clickListener.lyricFile.getPath());
                } else if (listener instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) listener).refresh();
                }
            }
        }
    }
}
