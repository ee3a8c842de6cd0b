package app.lyric;

import com.prisario.music.entity.Music;

/** One look-up of a song's lyric by LyricSearchManager. */
public class LyricSearchTask {
    private final Music music;

    public LyricSearchTask(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
