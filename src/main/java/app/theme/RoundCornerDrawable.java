package app.theme;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Draws the wrapped drawable clipped to a rectangle with round corners.
 */
public class RoundCornerDrawable extends DrawableWrapper {
    private final float[] radii;
    private final Path path = new Path();

    public RoundCornerDrawable(Drawable drawable, float radius) {
        this(drawable, new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
    }

    /** Corner radii as for GradientDrawable.setCornerRadii: x/y pairs from the top left, clockwise. */
    public RoundCornerDrawable(Drawable drawable, float[] radii) {
        super(drawable);
        this.radii = radii;
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(getBounds()), radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
