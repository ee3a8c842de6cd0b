package app.event;

/**
 * The number of songs in the recycle bin (deleted songs that can still be restored) changed.
 */
public class DeletedMusicCountEvent {
    private final int count;

    public DeletedMusicCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
