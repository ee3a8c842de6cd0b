package app.dialog.builder;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;

import image.ImageLoader;

/**
 * Sharing songs with other apps, keeping the screen on, and which menu items a music set gets.
 */
public final class MusicShareHelper {
    private MusicShareHelper() {
    }

    /** Sends one song's file through the system share sheet. */
    public static void shareMusic(Context context, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, toUri(music));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /** Sends the songs' files through the system share sheet. */
    public static void shareMusics(Context context, List<Music> musics) {
        ArrayList<Uri> uris = new ArrayList<>(musics.size());
        for (Music music : musics) {
            uris.add(toUri(music));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /** The song's MediaStore uri: the database keeps the MediaStore id. */
    private static Uri toUri(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMusicId());
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The image loader a pager of covers uses to cancel the loads of pages it lets go. */
    public static ImageLoader createImageLoader() {
        return new ImageLoader();
    }

    /** Keeps the screen on while the activity shows, or lets it go off again. */
    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** User playlists (the favourite list included) open in the playlist screen. */
    public static boolean isPlaylist(MusicSet set) {
        return set != null && set.getId() >= MusicSet.FAVOURITE;
    }

    /**
     * Albums, artists, folders, genres and playlists are shown under a large cover header and can
     * be shared as a whole.
     */
    public static boolean isShareable(MusicSet set) {
        return MusicSet.isNamedKind(set.getId()) || set.getId() > 0;
    }

    /** Nothing to select in a set without songs. */
    public static boolean isSelectUnavailable(MusicSet set) {
        return set.getMusicCount() == 0;
    }

    /**
     * The text beside the "clear" item: the song count of a playlist or play-history list, which
     * clearing empties; null for sets that cannot be cleared.
     */
    public static String getClearText(Context context, MusicSet set) {
        int id = set.getId();
        if (id > 0 || id == MusicSet.RECENT_PLAYED || id == MusicSet.MOST_PLAYED) {
            return BackupTextFormatter.formatCount(set.getMusicCount());
        }
        return null;
    }
}
