package event;

/**
 * The A-B loop's points were set; the seek bar marks the range.
 */
public class ABSelectEvent {
    private final int pointA;
    private final int pointB;

    public ABSelectEvent(int pointA, int pointB) {
        this.pointA = pointA;
        this.pointB = pointB;
    }

    /** The loop start in milliseconds; -1 when not set. */
    public int getPointA() {
        return pointA;
    }

    /** The loop end in milliseconds; -1 when not set. */
    public int getPointB() {
        return pointB;
    }
}
