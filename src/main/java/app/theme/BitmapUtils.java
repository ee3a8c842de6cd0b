/*
 * Decodes a background picture at a screen-based size and blurs it. loadBlurredBitmap shrinks the
 * decode size as the blur level grows and picks the image source from the path prefix. It then
 * hands an ImageRequest carrying a BlurTransformation to ImageLoader. That transformation uses
 * RenderScript for small radii and falls back to FastBlur.
 */
package app.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

import blur.FastBlur;
import blur.RenderScriptBlur;

import com.lb.library.AppManager;

import download.DownloadUtil;

import image.ImageLoader;
import image.ImageRequest;

import transform.BaseTransformation;

import util.DebugConfig;
import util.DeviceUtil;

public abstract class BitmapUtils {

    public static Bitmap loadBlurredBitmap(String bitmapPath, int blurLevel) {
        try {
            final Application application = AppManager.getInstance().getApplication();
            int targetWidth = DeviceUtil.getScreenWidth(application);
            int targetHeight = DeviceUtil.getScreenHeight(application);
            if (blurLevel > 0) {
                // the stronger the blur, the smaller the decoded bitmap; the aspect ratio is kept
                float screenWidth = targetWidth;
                // Worked example for a 1080x1920 screen at blurLevel 10: 1080 - 1080*10/50 = 864,
                // and flooring to a multiple of 40 gives 840. The height then becomes
                // 840/1080*1920 = 1493. At level 50 or above the subtraction reaches zero or less,
                // so the 80-pixel floor applies.
                targetWidth = (int) Math.max(80f, screenWidth - targetWidth * blurLevel / 50f) / 40 * 40;
                targetHeight = (int) (targetWidth / screenWidth * targetHeight);
            }
            ImageRequest taskBuilder = new ImageRequest();
            taskBuilder.config = Bitmap.Config.ARGB_8888;
            taskBuilder.width = targetWidth;
            taskBuilder.height = targetHeight;
            // Paths starting with "skin" are read from assets, and other local paths are read as
            // files. Web addresses are turned into the local file path that DownloadUtil gives for
            // them, so the picture has to be present there already.
            if (!bitmapPath.startsWith("http")) {
                if (bitmapPath.startsWith("skin")) {
                    taskBuilder.scheme = "assets";
                    taskBuilder.path = bitmapPath;
                } else {
                    taskBuilder.scheme = "file";
                    taskBuilder.path = bitmapPath;
                }
            } else {
                taskBuilder.scheme = "file";
                taskBuilder.path = DownloadUtil.getFilePath(bitmapPath);
            }
            taskBuilder.transformation = new BlurTransformation(blurLevel);
            return ImageLoader.load(application, taskBuilder, null, true);
        } catch (Exception e) {
            DebugConfig.logError("BitmapUtils", e);
        }
        return null;
    }

    public static class BlurTransformation extends BaseTransformation {

        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String getKey() {
            // The radius is part of the key, so requests with different blur strengths get
            // distinct keys.
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap input, ImageRequest taskBuilder) {
            Bitmap inputBitmap = super.transform(input, taskBuilder);
            if (inputBitmap == null || inputBitmap.isRecycled()) {
                return null;
            }
            if (radius <= 0) return inputBitmap;
            Bitmap.Config config = inputBitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap bitmap = null;
            // RenderScript is tried only for radii below 25. Larger radii, an RSRuntimeException
            // or a null result all fall through to FastBlur, which uses the input's config, or
            // ARGB_8888 when that is unknown.
            if (radius < 25) {
                try {
                    bitmap = RenderScriptBlur.blur(AppManager.getInstance().getApplication(), inputBitmap, radius);
                } catch (RSRuntimeException e) {
                    if (DebugConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
            if (bitmap == null) {
                bitmap = FastBlur.blur(inputBitmap, radius, false, config);
            }
            return bitmap;
        }
    }
}
