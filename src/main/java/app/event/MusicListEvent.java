package app.event;

/**
 * Songs of a list were changed (edited, removed, reordered); song lists reload.
 */
public class MusicListEvent {
    /** Where the change came from: 0 the edit screen, 1 a song list. */
    private final int source;

    public MusicListEvent(int source) {
        this.source = source;
    }
}
