package section;

/**
 * One row of a Section.
 */
public abstract class ListItem {

    public abstract boolean isSongItem();

    public abstract String getTitle();

    public abstract String getSubtitle();

    /** Whether the row matches the lower-case filter text; an empty text matches every row. */
    public boolean matches(String filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        String title = getTitle();
        return title != null && title.toLowerCase().contains(filter);
    }
}
