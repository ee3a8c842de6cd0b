package event;

/**
 * The video library changed (sort order, hidden or recovered videos, settings that filter the
 * list); video lists reload.
 */
public class EventMessage {
    /** A change of the video list. */
    public static final int TYPE_MEDIA_CHANGED = 1;

    private final int type;
    /** The id of the changed set; -1 for all of them. */
    private final int setId;

    private EventMessage(int type, int setId) {
        this.type = type;
        this.setId = setId;
    }

    public static EventMessage obtain(int type, int setId) {
        return new EventMessage(type, setId);
    }

    public boolean isMediaChanged() {
        return type == TYPE_MEDIA_CHANGED;
    }
}
