package app.sleep;

/** Hears about the video player's state: a video prepared, play/pause, and the position. */
public interface PlayerListener {

    void onPrepared();

    void onPlayStateChanged();

    /** Once a second while playing, the position in ms. */
    void onProgressUpdate(int pos);
}
