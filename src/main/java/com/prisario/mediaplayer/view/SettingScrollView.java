package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the video settings screen. A scrollTo made before the first layout (as the
 * screen restores its position while binding its views) is kept and done once the rows are laid
 * out, instead of being clamped to 0.
 */
public class SettingScrollView extends ScrollView {
    private int pendingY = -1;

    public SettingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!isLaidOut()) {
            pendingY = y;
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = pendingY;
        super.onLayout(changed, l, t, r, b);
        if (y >= 0) {
            scrollTo(getScrollX(), y);
        }
        pendingY = -1;
    }
}
