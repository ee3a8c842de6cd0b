/*
 * Blurs a bitmap in plain Java by sliding a box average along every row and then every column,
 * twice over, which comes close to a Gaussian blur. The pixels are read into an int array, passed
 * back and forth with a scratch array, then written back into the bitmap.
 */
package blur;

import android.graphics.Bitmap;

/**
 * A box blur run twice per direction (close to Gaussian), in plain Java for any radius.
 */
public class FastBlur {

    /**
     * Blurs input with the given radius; with canReuseInBitmap a mutable input is changed in place,
     * otherwise a copy in config is blurred.
     */
    public static Bitmap blur(Bitmap input, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap bitmap = canReuseInBitmap && input.isMutable() ? input : input.copy(config, true);
        // A radius below 1 returns the bitmap, possibly a copy, unblurred.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each pass blurs rows into temp, then columns back into pixels, so pixels holds the
        // result.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // The window is primed with indices -r..r clamped to the edge; with r = 2 the first
            // window counts pixel 0 three times, then pixels 1 and 2.
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, Math.max(0, Math.min(len - 1, i)), w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                dst[index(line, i, w, horizontal)] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                // Sliding from centre i to i+1 drops pixel i-r and adds pixel i+r+1, both clamped,
                // keeping the sums in step with the primed edge window.
                int out = src[index(line, Math.max(0, i - r), w, horizontal)];
                int in = src[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
