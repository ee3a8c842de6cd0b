/*
 * Glide passes the decoded, centre-cropped bitmap to transform, which returns a blurred copy. The
 * constant KEY names the result in the disk cache, so blurred pictures are cached apart from plain
 * ones.
 */
package image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import blur.FastBlur;

/**
 * Glide transformation that blurs a cover (FastBlur, radius 20) for backdrops.
 */
public class BlurTransformation extends BitmapTransformation {
    /**
     * Every instance shares this KEY, and equals treats all instances as equal, so their cache
     * keys and hash codes match.
     */
    private static final byte[] KEY = "image.BlurTransformation.20".getBytes();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return FastBlur.blur(toTransform, 20, false, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return KEY.length;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(KEY);
    }
}
