package playerevent;

/**
 * The video player's position moved (sent while playing and after a seek).
 */
public class MusicProgressEvent {
    private final int position;

    private MusicProgressEvent(int position) {
        this.position = position;
    }

    public static MusicProgressEvent create(int position) {
        return new MusicProgressEvent(position);
    }

    /** The position in milliseconds. */
    public int getPosition() {
        return position;
    }
}
