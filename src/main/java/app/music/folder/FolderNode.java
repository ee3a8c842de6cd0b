/*
 * A folder in the tree. It holds its children, whether they have been listed, whether it is a
 * fixed node built in code, the list scroll position to restore and an icon resource. Children and
 * the loaded flag are read and written under the node's own lock. The counting and collecting
 * methods read the children field once and walk that list.
 */
package app.music.folder;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

public class FolderNode extends FileNode {
    private List<FileNode> children;
    private boolean preset;
    private boolean loaded;
    private int scrollPosition;
    private int scrollTop;
    private int icon;

    public FolderNode(FolderNode parent) {
        super(parent);
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public boolean isPreset() {
        return preset;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    public boolean isLoaded() {
        synchronized (this) {
            return loaded;
        }
    }

    public List<FileNode> getChildren() {
        synchronized (this) {
            return children;
        }
    }

    public void setChildren(List<FileNode> children) {
        synchronized (this) {
            this.children = children;
        }
    }

    public void setLoaded(boolean loaded) {
        synchronized (this) {
            this.loaded = loaded;
        }
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollTop() {
        return scrollTop;
    }

    public void setScrollTop(int scrollTop) {
        this.scrollTop = scrollTop;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Counts FolderNode children; a null list, meaning not yet listed, gives 0.
     */
    public int getFolderCount() {
        List<FileNode> children = this.children;
        int i = 0;
        if (children != null) {
            for (FileNode child : children) {
                if (child.isFolder()) {
                    i++;
                }
            }
        }
        return i;
    }

    public int getMusicCount() {
        List<FileNode> children = this.children;
        int i = 0;
        if (children != null) {
            for (FileNode child : children) {
                if (!child.isFolder()) {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Gathers the Music of each music child in list order, skipping nulls. It then appends
     * addFirstMusic at the end if the list does not already contain it by equals. For example,
     * children [a, b] with c give [a, b, c], and with a give [a, b].
     */
    public List<Music> collectMusic(Music addFirstMusic) {
        List<Music> musicList = new ArrayList<>();
        List<FileNode> children = this.children;
        if (children != null) {
            for (FileNode child : children) {
                if (!child.isFolder()) {
                    Music music = ((MusicNode) child).getMusic();
                    if (music != null) {
                        musicList.add(music);
                    }
                }
            }
        }
        if (addFirstMusic != null && !musicList.contains(addFirstMusic)) {
            musicList.add(addFirstMusic);
        }
        return musicList;
    }
}
