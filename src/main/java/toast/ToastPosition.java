package toast;

import android.view.Gravity;

/**
 * Where a toast made by ToastHelper appears: gravity and vertical offset (px).
 */
public class ToastPosition {
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    int offsetY;

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastPosition setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
