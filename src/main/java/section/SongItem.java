/*
 * Wraps one Music as a row, taking the title from the song and the subtitle from its artist;
 * isSongItem returns true, so callers can cast to reach getMusic.
 */
package section;

import com.prisario.music.entity.Music;

/**
 * A song row of a Section.
 */
public class SongItem extends ListItem {
    private final Music music;

    public SongItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isSongItem() {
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
