package com.prisario.music.activity.helper;

/** A tab of the local library screen: 0 all songs, 1 albums, 2 artists, 3 folders, 4 genres. */
public class LocalTab {
    public final int id;
    public final boolean visible;

    public LocalTab(int id, boolean visible) {
        this.id = id;
        this.visible = visible;
    }
}
