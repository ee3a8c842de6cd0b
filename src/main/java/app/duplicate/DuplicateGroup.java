package app.duplicate;

import com.prisario.music.entity.Music;

import java.util.List;

/**
 * Songs found to be copies of one another. The groups of one scan share a list, and at most one
 * of them is expanded at a time.
 */
public class DuplicateGroup {
    private final List<Music> musics;
    private final List<DuplicateGroup> siblings;
    private boolean expanded;

    public DuplicateGroup(List<Music> musics, List<DuplicateGroup> siblings) {
        this.musics = musics;
        this.siblings = siblings;
    }

    /** The song the group is shown by (its first copy). */
    public Music getMusic() {
        return musics.get(0);
    }

    public Music getChild(int index) {
        return musics.get(index);
    }

    public int getChildCount() {
        return musics.size();
    }

    public List<Music> getMusics() {
        return musics;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Expanding a group collapses the other groups of its scan. */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            for (DuplicateGroup group : siblings) {
                group.expanded = false;
            }
        }
        this.expanded = expanded;
    }
}
