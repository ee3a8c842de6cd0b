package app.event;

/**
 * The "swipe to change songs" setting was switched; pagers of the current song turn swiping and
 * looping on or off with it.
 */
public class RepeatEvent {
    private final boolean enabled;

    public RepeatEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
