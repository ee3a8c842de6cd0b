package image;

import android.graphics.Bitmap;

import transform.BaseTransformation;

/**
 * What to decode: scheme "assets" (path inside the assets) or "file", the target size and config,
 * and a transformation applied to the decoded bitmap.
 */
public class ImageRequest {
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    public int width;
    public int height;
    public String scheme;
    public String path;
    public BaseTransformation transformation;
}
