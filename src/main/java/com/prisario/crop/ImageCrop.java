package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Request for the crop screen (CropActivity): the picture to crop, where to write the result,
 * the frame's aspect ratio and the largest result size. The result intent carries the output.
 */
public class ImageCrop {
    static final String EXTRA_INPUT = "crop_input", EXTRA_OUTPUT = "crop_output";
    private final Intent intent = new Intent();

    /** Look of the crop screen and the largest picture it decodes. */
    public static class Options {
        int maxBitmapSize = 2048;
        int themeColor = 0xffffda48;

        public void setMaxBitmapSize(int maxBitmapSize) {
            this.maxBitmapSize = maxBitmapSize;
        }

        public void setThemeColor(int themeColor) {
            this.themeColor = themeColor;
        }
    }

    protected ImageCrop(Uri source, Uri output) {
        intent.putExtra(EXTRA_INPUT, source).putExtra(EXTRA_OUTPUT, output);
    }

    public static ImageCrop of(Uri source, Uri output) {
        return new ImageCrop(source, output);
    }

    public ImageCrop withAspectRatio(float x, float y) {
        intent.putExtra("aspect_x", x).putExtra("aspect_y", y);
        return this;
    }

    public ImageCrop withMaxResultSize(int width, int height) {
        intent.putExtra("max_width", width).putExtra("max_height", height);
        return this;
    }

    public ImageCrop withOptions(Options options) {
        intent.putExtra("max_bitmap", options.maxBitmapSize).putExtra("theme_color", options.themeColor);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, CropActivity.class), requestCode);
    }

    /** The cropped picture's Uri from the crop screen's result, or null. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }
}
