package app.event;

import com.prisario.music.entity.Music;

/**
 * A song's own data changed (for example its lyric offset); views showing that song read it again.
 */
public class MusicChangedEvent {
    private final Music music;

    public MusicChangedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
