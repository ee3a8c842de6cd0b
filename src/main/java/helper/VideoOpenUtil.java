package helper;

import android.app.Activity;

import com.prisario.mediaplayer.entity.MediaItem;

import util.FileNames;

/** Plays a video file that is known only by its path. */
public class VideoOpenUtil {

    public static void openVideo(Activity activity, String path) {
        MediaItem item = new MediaItem();
        item.setMediaType(1);
        item.setPath(path);
        item.setTitle(FileNames.getName(path, false));
        SubtitleFormatter.playVideo(activity, item);
    }
}
