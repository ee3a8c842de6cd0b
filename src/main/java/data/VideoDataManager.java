package data;

import android.content.Context;

import app.sleep.PlayerManager;
import bus.EventBus;
import event.EventMessage;

/** The video library as the player and the video lists see it, refreshed after a file is added. */
public class VideoDataManager {
    private static final VideoDataManager INSTANCE = new VideoDataManager();

    public static VideoDataManager getInstance() {
        return INSTANCE;
    }

    /** The play queue is read again from its set, so it holds new and removed videos. */
    public void reload(Context context) {
        PlayerManager.getInstance().refreshPlaylist();
    }

    /** The video lists reload. */
    public void notifyDataChanged() {
        EventBus.getInstance().post(EventMessage.obtain(EventMessage.TYPE_MEDIA_CHANGED, -1));
    }
}
