package app.event;

/**
 * The "show hidden folders" setting was switched: the drawer shows or hides its hidden-folders
 * entry and the folder list reloads.
 */
public class HiddenFoldersEvent {
    private final boolean shown;

    public HiddenFoldersEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
