/*
 * Builds a toast from a ToastBuilder: a white TextView with the style's padding on a rounded
 * background, placed by the builder's gravity and offset. If called off the main thread, it
 * re-posts itself to the main looper.
 */
package toast;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a styled toast (rounded background, padded white text) from any thread.
 */
public class ToastHelper {

    public static void show(final ToastBuilder builder) {
        // A null message shows nothing. This check runs before the thread switch, so nothing is
        // posted either.
        if (builder.message == null) {
            return;
        }
        // Off the main thread the same builder is posted to the main looper and this call returns.
        // The re-posted call then runs everything below once, on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(builder));
            return;
        }
        ToastStyle style = builder.style;
        TextView text = new TextView(builder.context);
        text.setText(builder.message);
        text.setTextColor(Color.WHITE);
        text.setPadding(style.horizontalPadding, style.verticalPadding, style.horizontalPadding, style.verticalPadding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.backgroundColor);
        // A corner radius this large gives the background fully rounded ends.
        background.setCornerRadius(1000);
        text.setBackground(background);
        Toast toast = new Toast(builder.context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(builder.position.gravity, 0, builder.position.offsetY);
        toast.show();
    }
}
