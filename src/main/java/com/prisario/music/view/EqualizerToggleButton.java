package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.widget.ImageViewCompat;

/**
 * The equalizer's on/off switch: a SelectBox whose drawable also sees the checked state while
 * selected, so toggle drawables made for state_checked switch with it.
 */
public class EqualizerToggleButton extends SelectBox {
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};

    public EqualizerToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /** Tints the image with color while on, grey while off. */
    public void setSelectColor(int color) {
        ImageViewCompat.setImageTintList(this, new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{color, 0xFF808080}));
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return isSelected() ? mergeDrawableStates(state, STATE_CHECKED) : state;
    }
}
