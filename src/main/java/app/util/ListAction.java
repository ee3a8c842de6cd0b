package app.util;

import java.util.List;

import com.prisario.music.entity.Music;

/**
 * Something done with the loaded songs of a set (play, enqueue, share ...).
 */
public interface ListAction {

    /**
     * Acts on the songs; returns whether anything was done.
     */
    boolean apply(List<Music> list);
}
