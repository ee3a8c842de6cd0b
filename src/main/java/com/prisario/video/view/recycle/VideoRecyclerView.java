package com.prisario.video.view.recycle;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.music.view.recycle.MusicRecyclerView;

/**
 * The video screens' name for MusicRecyclerView (a list with an empty view).
 */
public class VideoRecyclerView extends MusicRecyclerView {

    public VideoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
