package adapter;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of search results (songs, albums, artists, folders or playlists). A collapsed
 * group shows its header only; the keyword filter decides which rows are visible.
 */
public class ItemGroup {
    private final int titleRes;
    private final List<GroupItem> items = new ArrayList<>();
    private boolean expanded;
    private String keyword;

    public ItemGroup(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setMusics(List<Music> musics) {
        items.clear();
        if (musics != null) {
            for (Music music : musics) {
                items.add(new MusicItem(music));
            }
        }
    }

    public void setMusicSets(List<MusicSet> sets) {
        items.clear();
        if (sets != null) {
            for (MusicSet set : sets) {
                items.add(new MusicSetItem(set));
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<GroupItem> getAllItems() {
        return new ArrayList<>(items);
    }

    /** The rows matching the current keyword. */
    public List<GroupItem> getVisibleItems() {
        List<GroupItem> visible = new ArrayList<>();
        for (GroupItem item : items) {
            if (item.matches(keyword)) {
                visible.add(item);
            }
        }
        return visible;
    }
}
