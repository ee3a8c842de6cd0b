package base;

/**
 * A page of the search screen: told the trimmed, lower-case query each time it changes.
 */
public interface SearchableFragment {
    void onSearch(String keyword);
}
