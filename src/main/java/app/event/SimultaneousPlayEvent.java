package app.event;

/**
 * The "play along with other apps" setting was switched (from the settings or the resume dialog);
 * its switch follows.
 */
public class SimultaneousPlayEvent {
    private final boolean enabled;

    public SimultaneousPlayEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
