package app.event;

import com.prisario.music.entity.MusicSet;

/**
 * A music set was deleted; a screen showing it closes.
 */
public class MusicSetDeletedEvent {
    private final MusicSet musicSet;

    public MusicSetDeletedEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
