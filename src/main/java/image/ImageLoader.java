package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes images for the app.
 */
public class ImageLoader {

    /**
     * Decodes the request's image no larger than needed for its size, then applies its
     * transformation. Returns null when it cannot be read. listener is not used when sync is set.
     */
    public static Bitmap load(Context context, ImageRequest request, Object listener, boolean sync) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, request, options);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = request.config;
        options.inSampleSize = 1;
        if (request.width > 0 && request.height > 0) {
            while (options.outWidth / (options.inSampleSize * 2) >= request.width
                    && options.outHeight / (options.inSampleSize * 2) >= request.height) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = decode(context, request, options);
        if (bitmap != null && request.transformation != null) {
            bitmap = request.transformation.transform(bitmap, request);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, ImageRequest request, BitmapFactory.Options options) throws Exception {
        if ("assets".equals(request.scheme)) {
            try (InputStream in = context.getAssets().open(request.path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
        return BitmapFactory.decodeFile(request.path, options);
    }
}
