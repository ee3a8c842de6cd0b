package app.base;

import com.prisario.music.entity.Music;

import listener.PlayerListener;

/**
 * What AudioController tells its listeners, always on the main thread. Each callback has an
 * empty default, so a listener overrides only what it shows.
 */
public interface MusicStateListener extends PlayerListener {

    /** Another song became current (also the first one, and null-safe: never called with null). */
    default void onMusicChanged(Music music) {
    }

    /** Playback started (true) or stopped/paused (false). */
    default void onPlayStateChanged(boolean playing) {
    }

    /** The position of the current song, in milliseconds; sent about twice a second while playing. */
    default void onProgress(int position) {
    }

    /** The play mode changed; the argument is the new loop mode (see PlayMode). */
    default void onPlayModeChanged(int playMode) {
    }

    /** The songs changed, in the play queue or in the library: lists re-read what they show. */
    default void onMusicListChanged() {
    }

    /** The queue was emptied and the player stopped; nothing is current any more. */
    default void onPlaybackReset() {
    }

    /** Any other event posted through AudioController.notifyListeners / postEvent. */
    default void onEvent(Object event) {
    }
}
