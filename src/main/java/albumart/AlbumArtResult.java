package albumart;

import android.graphics.Bitmap;

/**
 * A loaded cover with its mean colour (the player's effects take it on).
 */
public class AlbumArtResult {
    private final Bitmap bitmap;
    private final int color;

    public AlbumArtResult(Bitmap bitmap) {
        this.bitmap = bitmap;
        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        color = pixel.getPixel(0, 0) | 0xFF000000;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getColor() {
        return color;
    }
}
