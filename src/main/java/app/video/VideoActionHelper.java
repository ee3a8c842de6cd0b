package app.video;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoActivityFilterDuplicate;
import com.prisario.video.activity.VideoSettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import app.dialog.builder.DialogBuilders;
import app.media.HideHelper;
import app.popup.ListDialog;
import dialog.DialogHelper;
import loader.MediaLoader;
import settings.AppSettings;
import window.WindowUtils;
import app.sleep.PlayerManager;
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

    /** Moves the playing video to the floating window; the player screen closes. */
    public static void startFloatingPlayer(Activity activity) {
        PlayerManager.getInstance().switchToFloatingWindow(true);
    }

    /**
     * The video on the player screen ended: the next one plays, or the same again, as the play
     * mode says; when nothing plays on (the end of the queue, the sleep timer) the screen closes.
     */
    public static void onVideoComplete(Activity activity) {
        PlayerManager player = PlayerManager.getInstance();
        player.handleCompletion(activity);
        if (!player.isPlaying() && !player.isPreparing()) {
            activity.finish();
        }
    }

    /** Hides one video (type 1); see HideHelper. */
    public static void hide(Activity activity, MediaItem item, int type, boolean silent) {
        HideHelper.hide(activity, Collections.singletonList(item), type, silent);
    }

    /**
     * Moves videos (type 1) into the safe box: HideVideoActivity hides them once the password is
     * given. On Android 11 and later, while shared storage is not writable, this first asks for
     * all-files access (request code 111).
     */
    public static void moveToSafe(Activity activity, ArrayList<MediaItem> items, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.getExternalStorageDirectory().canWrite()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 111);
            return;
        }
        HideVideoActivity.startWithItems(activity, items);
    }

    /** Moves the safe box's videos (type 1) back to where they came from. */
    public static void moveOutOfSafe(Activity activity, ArrayList<MediaItem> items, int type) {
        for (MediaItem item : items) {
            HideHelper.unhide(activity, item.getPath(), type);
        }
    }

    /**
     * Deletes videos from the library into the recycle bin (MediaLoader), their files kept; videos
     * already in the bin are deleted for good.
     */
    public static void delete(Activity activity, List<MediaItem> items) {
        List<MediaItem> recycle = new ArrayList<>();
        List<MediaItem> files = new ArrayList<>();
        for (MediaItem item : items) {
            item.setStatus(0);
            (MediaLoader.isRecycled(item.getPath()) ? files : recycle).add(item);
        }
        if (!recycle.isEmpty()) {
            MediaLoader.deleteMediaItems(recycle);
            ToastUtil.show(activity, R.string.delete_success);
        }
        if (!files.isEmpty()) {
            deleteFiles(activity, files);
        }
    }

    /**
     * Asks, then deletes the duplicate screen's selected videos for good; the screen drops them
     * from its list.
     */
    public static void deleteVideos(final VideoActivityFilterDuplicate activity, final List<MediaItem> items) {
        new AlertDialog.Builder(activity).setTitle(R.string.delete)
                .setMessage(activity.getString(R.string.video_delete_files_tip, items.size()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFiles(activity, items);
                        activity.setDuplicates(items);
                    }
                }).show();
    }

    /** Deletes the videos' files and their MediaStore rows (and bin records); a toast tells how it went. */
    private static void deleteFiles(Activity activity, List<MediaItem> items) {
        boolean all = true;
        for (MediaItem item : items) {
            File file = new File(item.getPath());
            if (file.delete() || !file.exists()) {
                HideHelper.removeRow(activity, item.getPath(), 1);
                item.setStatus(1);
            } else {
                all = false;
            }
        }
        ToastUtil.show(activity, all ? R.string.delete_success : R.string.delete_failed);
        // status 1 takes the deleted ones out of the bin's records; the video lists are told
        MediaLoader.deleteMediaItems(items);
    }

    /** The settings screen's orientation choice. */
    public static void showScreenOrientationDialog(final VideoSettingsActivity activity) {
        showChoice(activity, R.string.video_setting_screen, activity.screenOrientationOptions(),
                AppSettings.getInstance().getScreenOrientation(), which -> {
                    DialogHelper.dismiss();
                    AppSettings.getInstance().setScreenOrientation(which);
                    activity.updateScreenText();
                });
    }

    /** The settings screen's choice of what leaving the player does; the floating window needs the overlay permission. */
    public static void showBackgroundPlayDialog(final VideoSettingsActivity activity) {
        showChoice(activity, R.string.video_setting_background_play, activity.backgroundPlayOptions(),
                AppSettings.getInstance().getBackgroundPlayMode(), which -> {
                    if (which == 1 && !WindowUtils.canDrawOverlays(activity)) {
                        // stored once the permission comes back (onActivityResult)
                        activity.requestSystemSettingsPermission();
                        return;
                    }
                    DialogHelper.dismiss();
                    AppSettings.getInstance().setBackgroundPlayMode(which);
                    activity.updateBackgroundText();
                });
    }

    /** The settings screen's choice of the smallest video listed. */
    public static void showVideoSizeDialog(final VideoSettingsActivity activity) {
        showChoice(activity, R.string.video_setting_video_size, activity.videoSizeOptions(),
                AppSettings.getInstance().getVideoSizeLimit(), which -> {
                    DialogHelper.dismiss();
                    AppSettings.getInstance().setVideoSizeLimit(which);
                    activity.updateVideoSizeText(false);
                });
    }

    /** The settings screen's choice of where a video starts again. */
    public static void showResumePlayDialog(final VideoSettingsActivity activity) {
        showChoice(activity, R.string.video_setting_resume_play, activity.resumePlayOptions(),
                AppSettings.getInstance().getResumePlayMode(), which -> {
                    DialogHelper.dismiss();
                    AppSettings.getInstance().setResumePlayMode(which);
                    activity.updateResumePlayText();
                });
    }

    private static void showChoice(Activity activity, int titleId, String[] options, int checked, final IntConsumer onPick) {
        ListDialog.ListDialogOptions dialog = DialogBuilders.createListOptions(activity, activity.getString(titleId), Arrays.asList(options));
        dialog.checkedIndex = checked;
        dialog.itemClickListener = (parent, view, position, id) -> onPick.accept(position);
        ListDialog.show(activity, dialog);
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
