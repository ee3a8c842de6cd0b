package section;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of rows, optionally shown with a header, filtered by a text.
 */
public class Section {
    private final int titleRes;
    private final List<ListItem> items = new ArrayList<>();
    private boolean showHeader;
    private String filter;

    public Section(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setItems(List<Music> musics) {
        items.clear();
        if (musics != null) {
            for (Music music : musics) {
                items.add(new SongItem(music));
            }
        }
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    void setFilter(String filter) {
        this.filter = filter;
    }

    public List<ListItem> getAllItems() {
        return new ArrayList<>(items);
    }

    /** The rows that match the filter: the ones shown, and so the ones a tap plays. */
    public List<ListItem> getPlayableItems() {
        List<ListItem> visible = new ArrayList<>();
        for (ListItem item : items) {
            if (item.matches(filter)) {
                visible.add(item);
            }
        }
        return visible;
    }
}
