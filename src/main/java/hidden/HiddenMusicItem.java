/*
 * Wraps a Music as a song row. The artist is the second line, a keyword matches either the title
 * or the artist, and equality follows the wrapped song.
 */
package hidden;

import com.prisario.music.entity.Music;

/** A song in the pick list; found by its title or artist. */
public class HiddenMusicItem extends HiddenItem {
    private final Music music;

    public HiddenMusicItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public String getDescription() {
        return music.getArtist();
    }

    @Override
    public boolean matches(String keyword) {
        // A null title or artist just fails its half of the test.
        return contains(music.getTitle(), keyword) || contains(music.getArtist(), keyword);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HiddenMusicItem && music.equals(((HiddenMusicItem) o).music);
    }

    @Override
    public int hashCode() {
        return music.hashCode();
    }
}
