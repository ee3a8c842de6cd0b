package cutter;

/** Told, on the main thread, how a VideoCutter job goes. */
public interface VideoCutListener {
    /** The cut file's path when the cut is done; null when it failed. */
    void onVideoChosen(String path);

    /** Share of the cut written so far, 0 to 1. */
    void onPlaybackProgress(float progress);
}
