package app.event;

/**
 * The "show folders as directory tree" setting was switched; the folder list reloads.
 */
public class ShowDirectoryEvent {
    private final boolean shown;

    public ShowDirectoryEvent(boolean shown) {
        this.shown = shown;
    }
}
