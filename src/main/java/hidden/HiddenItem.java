package hidden;

/** A row of the hide-folders/hide-songs pick list: a folder or a song. */
public abstract class HiddenItem {

    /** The second line of the row. */
    public abstract String getDescription();

    /** Whether the row passes the search keyword (already lowercased). */
    public abstract boolean matches(String keyword);

    static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }
}
