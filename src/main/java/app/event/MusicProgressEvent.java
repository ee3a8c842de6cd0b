package app.event;

import com.prisario.music.entity.Music;

/**
 * The playing song's length became known (once the player has prepared it); the progress bar
 * takes it over as its maximum.
 */
public class MusicProgressEvent {
    private final Music music;

    public MusicProgressEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
