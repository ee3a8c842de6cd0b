package policy;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;

/**
 * Decides whether media keys may control the player: the headset-control setting allows them, and
 * the play key starts playback only when the queue has something to play.
 */
public class MediaKeyPolicy {
    private static final MediaKeyPolicy INSTANCE = new MediaKeyPolicy();

    public static MediaKeyPolicy getInstance() {
        return INSTANCE;
    }

    private MediaKeyPolicy() {
    }

    /** The user lets headset and media buttons control playback. */
    public boolean isKeyControlAllowed() {
        return MusicPreferences.getInstance().isHeadsetControlAllow();
    }

    /** The play key may start playback: key control is allowed and the queue is not empty. */
    public boolean isPlayEnabled() {
        return isKeyControlAllowed() && AudioController.getInstance().getListSize() > 0;
    }
}
