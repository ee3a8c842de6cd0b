package listener;

import app.base.MusicStateListener;

/**
 * The listener the music screens register with AudioController: the music callbacks plus the
 * queue, the player's state and the library scan.
 */
public interface AudioListener extends MusicStateListener {

    /** Songs were added to, removed from or moved in the play queue. */
    default void onQueueChanged() {
    }

    /** The player's state changed: one of AudioController.STATE_*. */
    default void onStateChanged(int state) {
    }

    /** A library scan started (true) or ended (false). */
    default void onScanStateChanged(boolean scanning) {
    }
}
