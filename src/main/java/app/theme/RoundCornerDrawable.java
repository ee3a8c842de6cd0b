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
    private final float radius;
    private final Path path = new Path();

    public RoundCornerDrawable(Drawable drawable, float radius) {
        super(drawable);
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(getBounds()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
