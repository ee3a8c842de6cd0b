package transform;

import android.graphics.Bitmap;

import image.ImageRequest;

/**
 * A change made to a decoded bitmap; the base scales it to cover the request's size (centre crop).
 */
public abstract class BaseTransformation {

    /**
     * Identifies the transformation and its settings for caching.
     */
    public abstract String getKey();

    public Bitmap transform(Bitmap input, ImageRequest request) {
        if (input == null || request.width <= 0 || request.height <= 0) {
            return input;
        }
        float scale = Math.max(request.width / (float) input.getWidth(), request.height / (float) input.getHeight());
        int w = Math.min(input.getWidth(), Math.round(request.width / scale));
        int h = Math.min(input.getHeight(), Math.round(request.height / scale));
        Bitmap cropped = Bitmap.createBitmap(input, (input.getWidth() - w) / 2, (input.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(cropped, request.width, request.height, true);
    }
}
