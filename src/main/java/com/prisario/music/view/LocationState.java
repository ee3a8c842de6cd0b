package com.prisario.music.view;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

/**
 * A control that follows the list a screen shows: the screen binds it to its RecyclerView and the
 * set that list shows, or to (null, null) when it shows none.
 */
public interface LocationState {

    void bind(RecyclerView recyclerView, MusicSet musicSet);
}
