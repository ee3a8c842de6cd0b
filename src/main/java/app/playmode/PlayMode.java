package app.playmode;

/**
 * The play mode: a loop mode and a shuffle mode, stored in MusicPreferences (loop mode and
 * random mode). Loop mode 0 repeats the current song, 1 repeats the whole queue, 2 plays the
 * queue once and stops at its end. Shuffle mode 0 plays the queue in random order, 1 in order.
 */
public final class PlayMode {
    public static final int LOOP_ONE = 0;
    public static final int LOOP_ALL = 1;
    public static final int LOOP_OFF = 2;
    public static final int SHUFFLE_ON = 0;
    public static final int SHUFFLE_OFF = 1;

    private final int loopMode;
    private final int shuffleMode;

    public PlayMode(int loopMode, int shuffleMode) {
        // Values out of range fall back to the defaults: loop all, in order.
        this.loopMode = loopMode >= LOOP_ONE && loopMode <= LOOP_OFF ? loopMode : LOOP_ALL;
        this.shuffleMode = shuffleMode == SHUFFLE_ON ? SHUFFLE_ON : SHUFFLE_OFF;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /** True when the queue is played in random order. */
    public boolean isRandom() {
        return shuffleMode == SHUFFLE_ON;
    }

    /** Same as {@link #isRandom()}. */
    public boolean isShuffle() {
        return isRandom();
    }

    public boolean isLoopOne() {
        return loopMode == LOOP_ONE;
    }

    /** The same shuffle mode with the next loop mode: all, one, off, all ... */
    public PlayMode nextLoop() {
        int next = loopMode == LOOP_ALL ? LOOP_ONE : loopMode == LOOP_ONE ? LOOP_OFF : LOOP_ALL;
        return new PlayMode(next, shuffleMode);
    }

    /** The same loop mode with shuffle switched. */
    public PlayMode toggleShuffle() {
        return new PlayMode(loopMode, isRandom() ? SHUFFLE_OFF : SHUFFLE_ON);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlayMode)) {
            return false;
        }
        PlayMode other = (PlayMode) obj;
        return loopMode == other.loopMode && shuffleMode == other.shuffleMode;
    }

    @Override
    public int hashCode() {
        return loopMode * 31 + shuffleMode;
    }

    @Override
    public String toString() {
        return "PlayMode[loop=" + loopMode + ", shuffle=" + shuffleMode + "]";
    }
}
