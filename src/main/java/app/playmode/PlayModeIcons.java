package app.playmode;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;

/**
 * Icons for the play mode buttons, and the mode a tap on such a button switches to (computed
 * from AudioController's current mode).
 */
public final class PlayModeIcons {

    private PlayModeIcons() {
    }

    /** The loop button's icon: repeat all, repeat one or no repeat. */
    public static int getLoopIcon(PlayMode mode) {
        switch (mode.getLoopMode()) {
            case PlayMode.LOOP_ONE:
                return R.drawable.vector_play_mode_loop_one;
            case PlayMode.LOOP_OFF:
                return R.drawable.vector_play_mode_loop_off;
            default:
                return R.drawable.vector_play_mode_loop_all;
        }
    }

    /** The shuffle button's icon: shuffled or in order. */
    public static int getRandomIcon(PlayMode mode) {
        return mode.isRandom() ? R.drawable.vector_play_mode_shuffle : R.drawable.vector_play_mode_order;
    }

    /** The icon of a single mode button that shows shuffle when it is on, else the loop mode. */
    public static int getModeIcon(PlayMode mode) {
        return mode.isRandom() ? getRandomIcon(mode) : getLoopIcon(mode);
    }

    /** The current mode with the next loop mode. */
    public static PlayMode nextLoopMode() {
        return AudioController.getInstance().getAudioMode().nextLoop();
    }

    /** The current mode with shuffle switched. */
    public static PlayMode nextRandomMode() {
        return AudioController.getInstance().getAudioMode().toggleShuffle();
    }
}
