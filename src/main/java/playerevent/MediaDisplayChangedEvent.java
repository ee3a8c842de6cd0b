/*
 * Carries the new VideoDisplay in an immutable event that only the static create factory can
 * build. getMediaDisplay and getDisplay return the same field, so either accessor works.
 */
package playerevent;

import display.VideoDisplay;

/** The video player's display (screen, background, floating window) changed. */
public class MediaDisplayChangedEvent {
    private final VideoDisplay display;

    private MediaDisplayChangedEvent(VideoDisplay display) {
        this.display = display;
    }

    public static MediaDisplayChangedEvent create(VideoDisplay display) {
        return new MediaDisplayChangedEvent(display);
    }

    public VideoDisplay getMediaDisplay() {
        return display;
    }

    public VideoDisplay getDisplay() {
        return display;
    }
}
