package videocut;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.entity.Video;

/**
 * Joins CutActivity and its dialogs: the screen registers here, and the save, progress and
 * success dialogs tell it the name asked, the result of the cut and how to leave.
 */
public class VideoCutManager {
    private static final VideoCutManager INSTANCE = new VideoCutManager();
    private VideoCutListener listener;

    /** Told on the main thread; a screen that is gone has set null. */
    public interface VideoCutListener {
        /** The name (no extension) the cut is to be saved under. */
        void onNameInput(String name);

        /** The cut ended: result true with the new file's path, false on failure. */
        void onSaveResult(boolean result, String videoPath);

        /** The user left the success dialog: path to play, or null to only close. */
        void onFinishWithPath(String path);
    }

    public static VideoCutManager getInstance() {
        return INSTANCE;
    }

    public void setListener(VideoCutListener listener) {
        this.listener = listener;
    }

    public VideoCutListener getListener() {
        return listener;
    }

    /** The player and cutter take MediaItems. */
    public static MediaItem toMediaItem(Video video) {
        MediaItem item = new MediaItem();
        item.setPath(video.getPath());
        item.setTitle(video.getTitle());
        item.setDuration(video.getDuration());
        return item;
    }
}
