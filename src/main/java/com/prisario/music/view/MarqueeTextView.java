package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways (marquee) when too long, without needing focus. With
 * horizontal scrolling turned off the text is cut with an ellipsis instead.
 */
public class MarqueeTextView extends AppCompatTextView {
    private boolean horizontalScrollable = true;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        horizontalScrollable = scrollable;
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
    }

    /** Marquee runs only in a focused view, so a scrollable one always reports focus. */
    @Override
    public boolean isFocused() {
        return horizontalScrollable || super.isFocused();
    }
}
