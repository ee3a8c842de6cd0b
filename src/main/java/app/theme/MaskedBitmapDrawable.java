/*
 * Draws a bitmap centre-cropped into the bounds, then fills the bounds with a mask colour on top.
 * draw first cuts a source rectangle of the bounds' aspect ratio from the middle of the bitmap,
 * then paints the mask. The mask is drawn without the paint, so setAlpha and setColorFilter affect
 * only the bitmap.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A skin picture scaled to cover the bounds (centre crop), with a mask colour drawn over it. A null
 * bitmap draws only the mask.
 */
public class MaskedBitmapDrawable extends Drawable {
    private final Bitmap bitmap;
    private final int maskColor;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();

    public MaskedBitmapDrawable(Bitmap bitmap, int maskColor) {
        this.bitmap = bitmap;
        this.maskColor = maskColor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A recycled bitmap or empty bounds skip the picture, but the mask is still drawn.
        if (bitmap != null && !bitmap.isRecycled() && !bounds.isEmpty()) {
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            // keep the aspect ratio: cut the part of the bitmap that has the bounds' shape
            if ((long) bw * bounds.height() > (long) bh * bounds.width()) {
                int w = (int) ((long) bh * bounds.width() / bounds.height());
                src.set((bw - w) / 2, 0, (bw + w) / 2, bh);
            } else {
                int h = (int) ((long) bw * bounds.height() / bounds.width());
                src.set(0, (bh - h) / 2, bw, (bh + h) / 2);
            }
            canvas.drawBitmap(bitmap, src, bounds, paint);
        }
        // A mask with alpha 0 draws nothing and is skipped; the clip keeps drawColor, which fills
        // the whole clip, inside the bounds.
        if ((maskColor >>> 24) != 0) {
            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawColor(maskColor);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size when there is no bitmap.
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
