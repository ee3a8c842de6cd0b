package launcher;

import android.app.Activity;

import com.prisario.mediaplayer.reflect.VideoPlayOpener;

/** Brings back the player screen for the video that was playing (from the notification or a shortcut). */
public class VideoLauncher {
    public static void launch(Activity activity) {
        VideoPlayOpener.openPlayer(activity);
    }
}
