package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shuffle button of the album screen. It behaves as CustomFloatingActionButton; the skin also
 * gives it a white ripple (see ThemeViewApplier's "floatingButton" key).
 */
public class CustomFloatingActionButton2 extends CustomFloatingActionButton {

    public CustomFloatingActionButton2(Context context) {
        super(context);
    }

    public CustomFloatingActionButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
