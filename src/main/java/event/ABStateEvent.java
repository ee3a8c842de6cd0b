package event;

/**
 * The A-B loop was switched on or off.
 */
public class ABStateEvent {
    private final boolean abLoop;

    public ABStateEvent(boolean abLoop) {
        this.abLoop = abLoop;
    }

    public boolean isABLoop() {
        return abLoop;
    }
}
