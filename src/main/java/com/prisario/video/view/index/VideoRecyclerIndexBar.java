package com.prisario.video.view.index;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.music.view.index.RecyclerIndexBar;

/**
 * The video screens' name for RecyclerIndexBar (the A-Z index beside a list).
 */
public class VideoRecyclerIndexBar extends RecyclerIndexBar {

    public VideoRecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
