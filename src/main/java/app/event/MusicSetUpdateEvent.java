package app.event;

import com.prisario.music.entity.MusicSet;

/**
 * A music set's stored fields were updated; lists holding a set with the same id take over its
 * name.
 */
public class MusicSetUpdateEvent {
    private final MusicSet musicSet;

    public MusicSetUpdateEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
