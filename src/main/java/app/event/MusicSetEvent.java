package app.event;

/**
 * The sort order of a music set's songs changed; the screen showing that set re-sorts.
 */
public class MusicSetEvent {
    private final int setId;

    public MusicSetEvent(int setId) {
        this.setId = setId;
    }

    public int getSetId() {
        return setId;
    }
}
