package skin;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Draws the wrapped drawable with a colour laid over it. A tint colour with alpha 0 draws nothing
 * over it.
 */
public class TintedDrawable extends DrawableWrapper {
    private int tintColor;

    public TintedDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        invalidateSelf();
    }

    /** Second name of setTintColor. */
    public void setOverlayColor(int color) {
        setTintColor(color);
    }

    public int getTintColor() {
        return tintColor;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if ((tintColor >>> 24) != 0) {
            canvas.save();
            canvas.clipRect(getBounds());
            canvas.drawColor(tintColor);
            canvas.restore();
        }
    }
}
