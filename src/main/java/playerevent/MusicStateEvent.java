/*
 * Carries one immutable playing flag; the private constructor leaves the static create factory as
 * the only way to build one.
 */
package playerevent;

/**
 * The video player started or stopped playing.
 */
public class MusicStateEvent {
    private final boolean playing;

    private MusicStateEvent(boolean playing) {
        this.playing = playing;
    }

    public static MusicStateEvent create(boolean playing) {
        return new MusicStateEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
