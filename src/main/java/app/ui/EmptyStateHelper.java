package app.ui;

import android.view.View;
import android.widget.TextView;

import free.mediaplayer.mp3.audio.music.R;

/**
 * The empty layout of a list screen that sits in the layout already (unlike EmptyStateView's
 * ViewStub): shown in place of the list while the list has nothing.
 */
public class EmptyStateHelper {
    private final View listView;
    private final View emptyView;

    public EmptyStateHelper(View listView, View emptyView) {
        this.listView = listView;
        this.emptyView = emptyView;
    }

    /** The text of the layout's R.id.empty_text. */
    public void setEmptyText(int resId) {
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(resId);
    }

    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void hideEmpty() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
}
