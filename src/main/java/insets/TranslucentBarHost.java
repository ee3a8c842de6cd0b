package insets;

/**
 * A layout that passes the window insets it receives on to registered listeners.
 */
public interface TranslucentBarHost {
    void addWindowInsetsListener(WindowInsetsListener listener);
}
