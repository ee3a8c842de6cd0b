package app.binding;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.CommonDialog;
import builder.DefaultMusicSetBuilder;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/**
 * What CommonDialog asks and does for its mode, on the songs and set of its builder:
 * 1 takes the songs out of the library and the queue, kept as recently removed with their files
 * (the extra box deletes the files and rows instead), 2 removes them from the
 * set (a playlist or a play history; the extra box deletes the files too), 3 deletes a playlist
 * (for another set: all its songs from the device), 4 empties a set (-9: the play queue),
 * 6 makes the song the phone's ringtone.
 */
public class DialogPresenter {
    private final int mode;
    private final DefaultMusicSetBuilder builder;
    private boolean deleteFiles;

    private DialogPresenter(int mode, DefaultMusicSetBuilder builder) {
        this.mode = mode;
        this.builder = builder;
    }

    /** The presenter of a mode, or null for an unknown mode or no builder. */
    public static DialogPresenter create(int mode, DefaultMusicSetBuilder builder) {
        boolean known = mode == 1 || mode == 2 || mode == 3 || mode == 4 || mode == 6;
        return known && builder != null ? new DialogPresenter(mode, builder) : null;
    }

    /** Fills the dialog's title, message and OK text. */
    public void attach(CommonDialog dialog) {
        Activity activity = dialog.getHostActivity();
        MusicSet set = builder.getMusicSet();
        Music music = builder.getMusic();
        int count = builder.getMusics().size();
        if (mode == 1) {
            dialog.setTitleRes(R.string.delete_from_device);
            dialog.setMessage(builder.getText() != null ? builder.getText()
                    : activity.getResources().getQuantityString(R.plurals.delete_songs_tip, count, count));
            dialog.setOkTextRes(R.string.delete);
            dialog.setExtraVisible(true);
            dialog.setExtraListener(selected -> deleteFiles = selected);
        } else if (mode == 2) {
            dialog.setTitleRes(R.string.remove);
            dialog.setMessage(activity.getResources().getQuantityString(R.plurals.remove_songs_tip, count, count, set.getName()));
            dialog.setOkTextRes(R.string.remove);
            dialog.setExtraVisible(set.getId() > 0);
            dialog.setExtraListener(selected -> deleteFiles = selected);
        } else if (mode == 3) {
            boolean playlist = set.getId() > 0;
            dialog.setTitleRes(playlist ? R.string.delete_playlist : R.string.delete_from_device);
            dialog.setMessage(activity.getString(playlist ? R.string.delete_playlist_tip : R.string.delete_set_songs_tip, set.getName()));
            dialog.setOkTextRes(R.string.delete);
        } else if (mode == 4) {
            dialog.setTitleRes(R.string.clear);
            dialog.setMessage(set.getId() == MusicSet.QUEUE ? activity.getString(R.string.clear_queue_tip)
                    : activity.getString(R.string.clear_set_tip, set.getName()));
            dialog.setOkTextRes(R.string.clear);
        } else {
            dialog.setTitleRes(R.string.dlg_ringtone);
            dialog.setMessage(activity.getString(R.string.ringtone_tip, music.getTitle()));
            dialog.setOkTextRes(R.string.ok);
        }
    }

    /** The dialog goes away: a pending choice is forgotten. */
    public void detach(CommonDialog dialog) {
        deleteFiles = false;
    }

    /** OK: closes the dialog and does the mode's work (library and files off the UI thread). */
    public void onConfirm(CommonDialog dialog) {
        final Activity activity = dialog.getHostActivity();
        final MusicSet set = builder.getMusicSet();
        final boolean withFiles = deleteFiles;
        dialog.dismiss();
        if (mode == 6) {
            setRingtone(activity, builder.getMusic());
        } else if (mode == 4 && set.getId() == MusicSet.QUEUE) {
            AudioController.getInstance().clearQueue();
        } else {
            AsyncRunner.execute(() -> {
                MusicDataManager data = MusicDataManager.getInstance();
                if (withFiles) {
                    deleteFromDevice(activity, builder.getMusics());
                } else if (mode == 1) {
                    for (Music music : builder.getMusics()) {
                        music.setMediaType(0);
                    }
                    data.updateMusics(builder.getMusics());
                    AudioController.getInstance().removeMusics(builder.getMusics());
                }
                if (mode == 2) {
                    data.removeMusicsFromSet(builder.getMusics(), set);
                } else if (mode == 3 && set.getId() > 0) {
                    data.deletePlaylist(set);
                } else if (mode == 3) {
                    deleteFromDevice(activity, data.getMusicList(set));
                } else if (mode == 4) {
                    data.clearMusicSet(set);
                }
                AudioController.getInstance().notifyDataChanged();
            });
        }
    }

    /** Deletes the songs' files, then the rows of those whose file is gone; toasts the outcome. */
    private static void deleteFromDevice(Activity activity, List<Music> musics) {
        List<Music> deleted = new ArrayList<>();
        for (Music music : musics) {
            String path = MusicPlayService.getPath(music);
            File file = path == null ? null : new File(path);
            if (file == null || file.delete() || !file.exists()) {
                deleted.add(music);
            }
        }
        MusicDataManager.getInstance().deleteMusics(deleted);
        AudioController.getInstance().removeMusics(deleted);
        ToastUtil.show(activity, deleted.size() == musics.size() ? R.string.delete_succeed : R.string.delete_failed);
    }

    /** Makes the song the default ringtone; first asks for the system-settings permission. */
    private static void setRingtone(Activity activity, Music music) {
        if (!Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            return;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMusicId());
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
        ToastUtil.show(activity, activity.getString(R.string.ringtone_set, music.getTitle()));
    }
}
