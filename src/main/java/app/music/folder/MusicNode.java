/*
 * Leaf node of the folder tree that carries one Music item and always reports itself as not a
 * folder.
 */
package app.music.folder;

import com.prisario.music.entity.Music;

public class MusicNode extends FileNode {
    private Music music;

    public MusicNode(FolderNode parent) {
        super(parent);
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
