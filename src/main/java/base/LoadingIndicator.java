package base;

import android.view.View;

/**
 * Shows a progress view while a page loads its data.
 */
public class LoadingIndicator {
    private final View progressView;

    public LoadingIndicator(View progressView) {
        this.progressView = progressView;
    }

    public void setLoading(boolean loading) {
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
