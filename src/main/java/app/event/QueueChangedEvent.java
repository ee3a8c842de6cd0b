package app.event;

/**
 * Tells the screens that the play queue changed (songs added, removed or moved), so lists and
 * pagers showing the queue reload it.
 */
public class QueueChangedEvent {
    /** What changed; 0 is a reorder made by the user in the queue list. */
    private final int reason;

    public QueueChangedEvent(int reason) {
        this.reason = reason;
    }
}
