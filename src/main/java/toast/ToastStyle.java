package toast;

/**
 * Look of a toast made by ToastHelper: background colour and text padding (px).
 */
public class ToastStyle {
    int backgroundColor = 0xFF262626;
    int horizontalPadding;
    int verticalPadding;

    public ToastStyle setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public ToastStyle setHorizontalPadding(int padding) {
        horizontalPadding = padding;
        return this;
    }

    public ToastStyle setVerticalPadding(int padding) {
        verticalPadding = padding;
        return this;
    }
}
