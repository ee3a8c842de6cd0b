package media;

/** The size (px) the media session's artwork is loaded at. */
public class ArtworkSize {
    public static final int WIDTH = 512;
    public static final int HEIGHT = 512;
}
