package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.sleep.PlayerManager;
import free.mediaplayer.mp3.audio.music.R;
import loader.MediaLoader;
import mediautil.MediaItemUtil;

/** The extras a video screen is started with: a video to open, or "launched to play". */
public class IntentHelper {
    private static final String KEY_LAUNCH = "isLaunch";
    private static final String KEY_PLAY = "isPlay";

    /**
     * Opens the video at path: the videos of its folder become the queue; a file MediaStore does
     * not list is played alone, titled by its name.
     */
    public static void openVideo(Activity activity, String path) {
        File file = new File(path);
        List<MediaItem> items = MediaLoader.loadMediaItems(1, new MediaSet(-6, file.getParent()), true);
        for (MediaItem item : items) {
            if (path.equals(item.getPath())) {
                VideoPlayOpener.doVideoItemClicked(activity, items, item);
                return;
            }
        }
        MediaItem item = new MediaItem();
        item.setPath(path);
        item.setTitle(file.getName());
        VideoPlayOpener.doVideoItemClicked(activity, Collections.singletonList(item), item);
    }

    public static String getDisplayName(MediaItem item) {
        return MediaItemUtil.getDisplayName(item);
    }

    public static boolean isRecentlyAdded(MediaItem item) {
        return MediaItemUtil.isRecentlyAdded(item);
    }

    public static MediaSet createPlaySet(MediaSet set, MediaItem item) {
        return MediaItemUtil.resolveMediaSet(set, item);
    }

    /** Whether item is the video the player has now (the last one played). */
    public static boolean isLastPlayed(MediaItem item) {
        MediaItem current = PlayerManager.getInstance().getCurrentItem();
        return current != null && current.getPath() != null && current.getPath().equals(item.getPath());
    }

    public static boolean isLaunchIntent(Intent intent) {
        return intent.getBooleanExtra(KEY_LAUNCH, false);
    }

    public static void setLaunchFlag(Intent intent, boolean launch) {
        intent.putExtra(KEY_LAUNCH, launch);
    }

    public static boolean isPlayRequested(Intent intent) {
        return intent.getBooleanExtra(KEY_PLAY, false);
    }

    public static void setPlayRequested(Intent intent, boolean play) {
        intent.putExtra(KEY_PLAY, play);
    }

    /** "N selected", the title of a screen selecting videos. */
    public static String formatSelectedCount(Context context, int count) {
        return context.getString(R.string.video_select_media, count);
    }

    /** "N videos". */
    public static String formatVideoCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.video_count, count, count);
    }
}
