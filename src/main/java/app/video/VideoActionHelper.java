package app.video;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.media.HideHelper;
import bus.EventBus;
import event.EventMessage;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/** What the video menus do to videos and folders: rename, hide and delete. */
public class VideoActionHelper {

    /** Asks for a new name for the video's file; the extension stays. */
    public static void rename(Activity activity, MediaItem item) {
        askRename(activity, new File(item.getPath()), false);
    }

    /** Asks for a new name for the set's folder; the set of all videos has none. */
    public static void rename(Activity activity, MediaSet set) {
        if (set.getPath() != null) {
            askRename(activity, new File(set.getPath()), true);
        }
    }

    /** Asks for write access to shared storage; the answer comes back under request code 12302. */
    public static void requestStorageAccess(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12302);
    }

    /** Hides one video (type 1); see HideHelper. */
    public static void hide(Activity activity, MediaItem item, int type, boolean silent) {
        HideHelper.hide(activity, Collections.singletonList(item), type, silent);
    }

    /** Deletes the videos' files and their MediaStore rows; a toast tells how it went. */
    public static void delete(Activity activity, List<MediaItem> items) {
        boolean all = true;
        for (MediaItem item : items) {
            File file = new File(item.getPath());
            if (file.delete() || !file.exists()) {
                HideHelper.removeRow(activity, item.getPath(), 1);
            } else {
                all = false;
            }
        }
        ToastUtil.show(activity, all ? R.string.delete_success : R.string.delete_failed);
        EventBus.getInstance().post(EventMessage.obtain(EventMessage.TYPE_MEDIA_CHANGED, -1));
    }

    private static void askRename(final Activity activity, final File file, boolean folder) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        final String extension = folder || dot <= 0 ? "" : name.substring(dot);
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setText(name.substring(0, name.length() - extension.length()));
        new AlertDialog.Builder(activity).setTitle(R.string.video_rename).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = input.getText().toString().trim();
                        File target = new File(file.getParentFile(), newName + extension);
                        if (newName.isEmpty() || newName.contains("/") || target.exists() || !file.renameTo(target)) {
                            ToastUtil.show(activity, R.string.video_rename_failed);
                            return;
                        }
                        moveRows(activity.getContentResolver(), file.getPath(), target.getPath());
                        EventBus.getInstance().post(EventMessage.obtain(EventMessage.TYPE_MEDIA_CHANGED, -1));
                    }
                }).show();
    }

    /** Points the MediaStore rows of a renamed file, or of the files in a renamed folder, at the new path. */
    private static void moveRows(ContentResolver resolver, String from, String to) {
        String data = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, data}, data + "=? OR " + data + " LIKE ?",
                new String[]{from, from + "/%"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = to + cursor.getString(1).substring(from.length());
                ContentValues values = new ContentValues();
                values.put(data, path);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
                resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                        MediaStore.MediaColumns._ID + "=?", new String[]{cursor.getString(0)});
            }
        } catch (RuntimeException e) {
            // no provider: the next scan finds the new paths
        }
    }
}
