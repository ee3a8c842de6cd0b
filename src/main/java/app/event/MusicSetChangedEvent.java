package app.event;

import com.prisario.music.entity.MusicSet;

/**
 * A music set (playlist, album, artist...) was renamed. Screens holding the set match it against
 * either the old or the new one and take over the new name.
 */
public class MusicSetChangedEvent extends MusicSetUpdateEvent {
    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetChangedEvent(MusicSet oldSet, MusicSet newSet) {
        super(newSet);
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
