package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bus.EventBus;
import event.EventMessage;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/**
 * Hidden videos: their files move into a folder that media scanners skip (it holds a .nomedia
 * file), and the path each came from is kept so that unhiding puts it back.
 */
public class HideHelper {

    private static SharedPreferences records(Context context) {
        return context.getSharedPreferences("hidden_videos", Context.MODE_PRIVATE);
    }

    private static File hiddenDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), ".hidden_videos");
        dir.mkdirs();
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            // the folder is still hidden by its dot name
        }
        return dir;
    }

    /** The MediaStore table of a media type: 1 videos, otherwise audio. */
    public static Uri tableOf(int type) {
        return type == 1 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /** Removes a file's row from MediaStore, so the lists no longer show it. */
    public static void removeRow(Context context, String path, int type) {
        try {
            context.getContentResolver().delete(tableOf(type), MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            // no provider: nothing to remove
        }
    }

    /** Hides items (of type, 1: videos); unless silent, a toast tells whether all were hidden. */
    public static void hide(Context context, List<MediaItem> items, int type, boolean silent) {
        int hidden = 0;
        for (MediaItem item : items) {
            File from = new File(item.getPath());
            File to = new File(hiddenDir(), item.getId() + "_" + from.getName());
            if (from.renameTo(to)) {
                records(context).edit().putString(to.getPath(), from.getPath()).apply();
                removeRow(context, from.getPath(), type);
                hidden++;
            }
        }
        if (!silent) {
            ToastUtil.show(context, hidden == items.size() ? R.string.video_hide_done : R.string.failed);
        }
        EventBus.getInstance().post(EventMessage.obtain(EventMessage.TYPE_MEDIA_CHANGED, -1));
    }

    /** The hidden videos still in the hidden folder, titled by the names they had. */
    public static List<MediaItem> queryHiddenVideos() {
        Context context = AppManager.getInstance().getApplication();
        List<MediaItem> items = new ArrayList<>();
        for (String path : records(context).getAll().keySet()) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            String name = new File(getOriginalPath(context, path)).getName();
            MediaItem item = new MediaItem();
            item.setId(file.getName().hashCode() & 0x7fffffff);
            item.setPath(path);
            item.setTitle(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            item.setSize(file.length());
            item.setDateAdded(file.lastModified() / 1000);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                item.setDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (RuntimeException e) {
                // length unknown
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                    // nothing held
                }
            }
            items.add(item);
        }
        return items;
    }

    /** Where a hidden file came from; null when path is not a hidden file. */
    public static String getOriginalPath(Context context, String path) {
        return records(context).getString(path, null);
    }

    /** Moves the hidden file at path back to where it came from and lets MediaStore list it again. */
    public static void unhide(Context context, String path, int type) {
        String original = getOriginalPath(context, path);
        if (original == null || new File(original).exists() || !new File(path).renameTo(new File(original))) {
            ToastUtil.show(context, R.string.failed);
            return;
        }
        records(context).edit().remove(path).apply();
        MediaScannerConnection.scanFile(context, new String[]{original}, null, null);
        ToastUtil.show(context, R.string.video_unhide_done);
        EventBus.getInstance().post(EventMessage.obtain(EventMessage.TYPE_MEDIA_CHANGED, -1));
    }
}
