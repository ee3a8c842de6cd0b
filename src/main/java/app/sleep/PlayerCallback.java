package app.sleep;

/**
 * The one party that decides what the video player does next when a video ends, fails or the
 * sleep timer stops it (MAudioPlayService while it plays videos as audio).
 */
public interface PlayerCallback {

    void onCompletion();

    void onPlayError(int what, int extra);

    /** Playback stopped because the sleep timer's "stop after current" fired. */
    void onSleepTimeout();
}
