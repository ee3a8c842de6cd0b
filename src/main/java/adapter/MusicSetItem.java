/*
 * Wraps one MusicSet as a search-result row. Its title is the set's name, which the keyword filter
 * checks, and its subtitle is the song count as plain digits, e.g. "12".
 */
package adapter;

import com.prisario.music.entity.MusicSet;

/**
 * An album, artist, folder or playlist row of the search results.
 */
public class MusicSetItem extends GroupItem {
    private final MusicSet musicSet;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    @Override
    public String getTitle() {
        return musicSet.getName();
    }

    @Override
    public String getSubtitle() {
        return String.valueOf(musicSet.getMusicCount());
    }
}
