package stats;

/**
 * Stand-in for the app's usage statistics (an analytics service that cannot be had here): the
 * original reported which song lists the user works with. Nothing is sent.
 */
public final class MusicStats {

    private MusicStats() {
    }

    /** Reports that the user worked on the set with this id (reordered its songs). */
    public static void recordSetOpen(int setId) {
    }
}
