/*
 * Sharing maps a file path to its row in MediaStore's external video table and sends that row's
 * content uri through a chooser, granting read access to the app the user picks. When no row
 * matches, or the query throws, a failure toast shows and nothing starts.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import free.mediaplayer.mp3.audio.music.R;

import util.ToastUtil;

/** Shares a video file with other apps, through its MediaStore uri. */
public class ShareHelper {

    public static void share(Context context, String path) {
        Uri uri = findUri(context, path);
        if (uri == null) {
            ToastUtil.show(context, R.string.failed);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.video_share)));
    }

    private static Uri findUri(Context context, String path) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(videos, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            // Only the first matching row is used: an _ID of 42 gives the video table uri with 42
            // appended. A null cursor or an empty result gives null.
            return cursor != null && cursor.moveToFirst() ? ContentUris.withAppendedId(videos, cursor.getLong(0)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
