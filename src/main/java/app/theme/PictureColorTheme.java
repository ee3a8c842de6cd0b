/*
 * Theme whose background comes from a picture named by picturePath, loaded as a blurred bitmap and
 * drawn under a translucent mask. Two bitmaps are cached lazily: a full one at sampleSize for the
 * background and a thumbnail at a fixed sample of 40 for previews. loadResources fills both, and
 * needsLoading reports whether the thumbnail is still absent. The prefix of picturePath sets the
 * source type, which chooses how createBackground colors its gradient and how getImageSource forms
 * an image reference. copyForType builds new instances by type, and subclasses add their own
 * fields after calling it.
 */
package app.theme;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.lb.library.AppManager;

import free.mediaplayer.mp3.audio.music.R;

import res.DialogDrawables;

import skin.ColorTheme;

import util.DensityUtils;
import util.StringUtil;

public class PictureColorTheme extends ColorTheme {
    protected int themeColor;
    /**
     * Zero means unset, and getAccentColor then falls back to themeColor.
     */
    protected int accentColor;
    protected String picturePath;
    /**
     * Full-size blurred picture, loaded on first need by loadResources or createDrawable. Copies
     * made with containBitmap true hold the same Bitmap object.
     */
    private Bitmap bitmap;
    private Bitmap thumbnail;
    /**
     * Passed to the blurred-bitmap loader for the full background. It starts at 0, while the
     * thumbnail always uses 40.
     */
    protected int sampleSize;
    /**
     * Drawn over the full bitmap in createDrawable. The constructor sets it to black at alpha
     * 0x33.
     */
    protected int maskColor;

    public PictureColorTheme() {
        super();
        sampleSize = 0;
        maskColor = 0x33000000;
    }

    @Override
    public boolean isDarkSelectable() {
        return false;
    }

    @Override
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public int getAccentColor() {
        return accentColor == 0 ? getThemeColor() : accentColor;
    }

    @Override
    public int getOverlayColor() {
        return 0x26000000;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(getOverlayColor());
    }

    @Override
    public Drawable getDialogBackground() {
        // isDarkFlag picks the dialog drawable. In this class it follows isDarkColor.
        return DialogDrawables.getDrawable(AppManager.getInstance().getApplication(), isDarkFlag() ? R.drawable.dialog_background_black : R.drawable.popup_bg);
    }

    @Override
    public Drawable getRoundedBackground() {
        Application application = AppManager.getInstance().getApplication();
        // Rounds the preview by 12 dp, so this shows the thumbnail, or the white fallback before
        // loading.
        return new RoundCornerDrawable(getPreviewDrawable(), DensityUtils.dipToPx(application, 12));
    }

    /**
     * @return 当前color theme 是否需要在获取preview时候加载。
     */
    @Override
    public boolean needsLoading() {
        return isThumbnailMissing();
    }

    @Override
    public boolean isLightOverlay() {
        return false;
    }


    @Override
    public boolean loadResources(Context context) {
        // Each bitmap loads only while it is absent, so repeated calls do no extra work once both
        // are set. Success is judged on the thumbnail alone, so the method returns true even if
        // the full bitmap stays null.
        if (bitmap == null) {
            bitmap = BitmapUtils.loadBlurredBitmap(picturePath, sampleSize);
        }
        if (thumbnail == null) {
            thumbnail = BitmapUtils.loadBlurredBitmap(picturePath, 40);
        }
        return thumbnail != null;
    }

    @Override
    public boolean isWhiteBackground() {
        return false;
    }

    @Override
    public int getDefaultTextColor() {
        return Color.WHITE;
    }

    @Override
    public Drawable getPreviewDrawable() {
        // Before a thumbnail exists the preview is plain white. Afterwards it is the thumbnail
        // under a fixed 0x33 black mask, not under maskColor.
        if (thumbnail == null) {
            return new ColorDrawable(Color.WHITE);
        } else {
            return new MaskedBitmapDrawable(thumbnail, 0x33000000);
        }
    }

    @Override
    public int getContentColor() {
        // A white background gets translucent black content at alpha 0x1a. Others get translucent
        // white at alpha 0x26.
        if (isWhiteBackground()) {
            return 0x1a000000;
        }
        return 0x26ffffff;
    }

    public Drawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        // Source types 0 and 2 take gradient colors looked up from the path. Source type 1 uses a
        // fixed three-color diagonal gradient.
        if (getSourceType() != 1) {
            drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            drawable.setColors(BackgroundColors.getGradientColors(picturePath));
        } else {
            drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
            drawable.setColors(new int[]{0xFF2574BB, 0xFF5E55AA, 0xFF1B64A4});
        }
        return drawable;
    }

    @Override
    public boolean isThumbnailMissing() {
        return thumbnail == null;
    }


    @Override
    public Drawable createDrawable() {
        // Loads the full bitmap here when loadResources has not run yet, so the first call on a
        // fresh theme may block on decoding.
        if (bitmap == null) {
            bitmap = BitmapUtils.loadBlurredBitmap(picturePath, sampleSize);
        }
        return new MaskedBitmapDrawable(bitmap, maskColor);
    }

    public PictureColorTheme copyForType(int type, boolean containBitmap) {
        PictureColorTheme theme;
        // Type 99 builds a NightTheme, type 1 a GradientColorTheme and any other type a plain
        // PictureColorTheme. Scalar fields and the path are always copied. The bitmaps are copied
        // only when containBitmap is true, and then both objects hold the same Bitmap instances.
        if (type == 99) {
            theme = new NightTheme();
        } else if (type == 1) {
            theme = new GradientColorTheme();
        } else {
            theme = new PictureColorTheme();
        }
        theme.themeColor = themeColor;
        theme.accentColor = accentColor;
        theme.picturePath = picturePath;
        theme.maskColor = maskColor;
        theme.sampleSize = sampleSize;
        if (containBitmap) {
            theme.bitmap = bitmap;
            theme.thumbnail = thumbnail;
        }
        return theme;
    }

    public PictureColorTheme copy(boolean containBitmap) {
        // Passes this object's own type, so subclasses get a copy of their own class.
        return copyForType(getType(), containBitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getSourceType() {
        if (picturePath.startsWith("skin")) {
            return 0;
        } else if (picturePath.startsWith("http")) {
            return 2;
        }
        return 1;
    }

    public String getPicturePath() {
        return picturePath;
    }

    /**
     * For a downloadable skin (source type 2) the picture path is its download URL.
     */
    public String getDownloadUrl() { return picturePath; }

    public boolean isDarkFlag() {
        return isDarkColor();
    }

    public Object getImageSource(int size) {
        // A non-zero default color for the path wins and is returned boxed as an Integer.
        // Otherwise paths of source type 0 get an asset prefix, and all other paths are returned
        // unchanged. The size argument is not used in this class.
        int defaultColor = BackgroundColors.getDefaultColor(picturePath);
        if (defaultColor != 0) {
            return defaultColor;
        }
        if (getSourceType() == 0) {
            return "/android_asset/" + picturePath;
        }
        return picturePath;
    }

    @Override
    public int getType() {
        return 2;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PictureColorTheme)) {
            return false;
        }
        PictureColorTheme pictureColorTheme = (PictureColorTheme) obj;
        if (getType() != pictureColorTheme.getType()) {
            return false;
        }
        return StringUtil.isEqual(picturePath, pictureColorTheme.picturePath);
    }

    @Override
    public int hashCode() {
        return picturePath != null ? picturePath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PictureColorTheme{type=" + getType() + ", themeColor=" + themeColor + ", picturePath='" + picturePath + '\'' + '}';
    }


}
