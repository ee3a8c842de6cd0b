package app.sleep;

import android.media.MediaPlayer;

/**
 * The video player: one MediaPlayer for the video screens and the floating window. (Started
 * minimal for the app's exit; the video player's own members come with the video screens.)
 */
public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();
    /** The player of the video being shown; null while no video is open. */
    private MediaPlayer player;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** Pauses the video when one is playing. */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
