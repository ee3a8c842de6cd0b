package webview;

/**
 * Hears whether a web view's page history can go back or forward, after each visited page.
 */
public interface OnStackChangedListener {
    void onStackChanged(boolean canGoBack, boolean canGoForward);
}
