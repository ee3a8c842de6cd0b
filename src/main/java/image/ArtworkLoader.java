package image;

/**
 * ImageLoader under the name the now-playing menu uses.
 */
public class ArtworkLoader extends ImageLoader {
}
