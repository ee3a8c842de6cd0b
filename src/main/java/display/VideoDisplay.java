package display;

import android.view.Surface;

/**
 * Where the video player shows its picture: type 0 nowhere (no player screen), 1 on the player
 * screen's surface, 2 in the background (sound only), 3 in the floating window.
 */
public class VideoDisplay {
    private final int type;
    private final Surface surface;

    private VideoDisplay(int type, Surface surface) {
        this.type = type;
        this.surface = surface;
    }

    public static VideoDisplay none() {
        return new VideoDisplay(0, null);
    }

    /** The player screen's surface; null while the screen waits for it. */
    public static VideoDisplay surface(Surface surface) {
        return new VideoDisplay(1, surface);
    }

    public static VideoDisplay background() {
        return new VideoDisplay(2, null);
    }

    public static VideoDisplay floating(Surface surface) {
        return new VideoDisplay(3, surface);
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return type;
    }

    public Surface getSurface() {
        return surface;
    }
}
