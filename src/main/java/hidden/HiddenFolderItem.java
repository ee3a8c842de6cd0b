/*
 * Wraps a MusicSet as a folder row. The set's path is both the second line and the only search
 * text, and equality follows the wrapped set.
 */
package hidden;

import com.prisario.music.entity.MusicSet;

/** A folder in the pick list; found by its path. */
public class HiddenFolderItem extends HiddenItem {
    private final MusicSet musicSet;

    public HiddenFolderItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public String getDescription() {
        return musicSet.getPath();
    }

    @Override
    public boolean matches(String keyword) {
        return contains(musicSet.getPath(), keyword);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both defer to the wrapped set, so equal rows hash alike in sets
        // and maps.
        return o instanceof HiddenFolderItem && musicSet.equals(((HiddenFolderItem) o).musicSet);
    }

    @Override
    public int hashCode() {
        return musicSet.hashCode();
    }
}
