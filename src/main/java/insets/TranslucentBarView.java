package insets;

/**
 * A layout that paints the navigation bar colour into its inset padding.
 */
public interface TranslucentBarView {
    void setNavigationBarColor(int color);
}
