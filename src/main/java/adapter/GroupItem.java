package adapter;

/**
 * One row under a group of the search results: a song (MusicItem) or a set (MusicSetItem).
 */
public abstract class GroupItem {

    public abstract boolean isMusic();

    /** The first line of the row; the search keyword is matched against it. */
    public abstract String getTitle();

    /** The second line of the row. */
    public abstract String getSubtitle();

    /** Whether the row matches the lower-case keyword; an empty keyword matches every row. */
    public boolean matches(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        String title = getTitle();
        return title != null && title.toLowerCase().contains(keyword);
    }
}
