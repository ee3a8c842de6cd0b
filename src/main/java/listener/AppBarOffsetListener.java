package listener;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Fades a header view out as its app bar collapses: fully shown when expanded, gone when
 * collapsed.
 */
public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private final View view;

    public AppBarOffsetListener(View view) {
        this.view = view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        view.setAlpha(range == 0 ? 1f : 1f + verticalOffset / (float) range);
    }
}
