package com.prisario.music.activity;

import com.prisario.music.view.recycle.ItemTouchCallback;

/** Only the user's playlists move; the four built-in lists (rows 0 to 3) keep their place. */
class PlaylistDragListener implements ItemTouchCallback.DragPermission {
    private final ActivityPlaylist activity;

    PlaylistDragListener(ActivityPlaylist activity) {
        this.activity = activity;
    }

    @Override
    public boolean canDrag(int position) {
        return position >= 4 && position < activity.adapter.getItemCount();
    }
}
