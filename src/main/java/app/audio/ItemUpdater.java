package app.audio;

/**
 * Changes items of a list in place, one by one (AudioController.updateMusicBy hands it each
 * queue entry with its index).
 */
public final class ItemUpdater {

    private ItemUpdater() {
    }

    public interface Callback {
        /** Looks at the item at index and changes it if it should; true when it was changed. */
        boolean accept(Object item, int index);
    }
}
