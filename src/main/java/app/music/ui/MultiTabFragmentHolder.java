package app.music.ui;

/**
 * Makes the first page of the search screen: the "All" tab, every kind of result in groups.
 */
final class MultiTabFragmentHolder {

    private MultiTabFragmentHolder() {
    }

    /** The grouped page; its songs group comes first. */
    static MusicTabFragment songs() {
        return MusicTabFragment.newInstance();
    }
}
