/*
 * Wraps one Music as a search-result row. Its title is the song title, which the keyword filter
 * checks, and its subtitle is the artist.
 */
package adapter;

import com.prisario.music.entity.Music;

/**
 * A song row of the search results.
 */
public class MusicItem extends GroupItem {
    private final Music music;

    public MusicItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    @Override
    public String getTitle() {
        return music.getTitle();
    }

    @Override
    public String getSubtitle() {
        return music.getArtist();
    }
}
