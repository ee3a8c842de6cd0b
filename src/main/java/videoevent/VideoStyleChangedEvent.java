package videoevent;

/**
 * The video list's style (list or grid) changed.
 */
public class VideoStyleChangedEvent {
    private final int style;

    public VideoStyleChangedEvent(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
