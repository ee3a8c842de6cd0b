/*
 * Holds what ToastHelper needs to show a toast. Style and position start as default instances, so
 * a builder given only a message can still be shown.
 */
package toast;

import android.content.Context;

/**
 * A toast's message, style and position, shown by ToastHelper.show.
 */
public class ToastBuilder {
    final Context context;
    CharSequence message;
    ToastStyle style = new ToastStyle();
    ToastPosition position = new ToastPosition();

    public ToastBuilder(Context context) {
        // The application context is kept, so a builder held or shown later does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public ToastBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ToastBuilder setStyle(ToastStyle style) {
        this.style = style;
        return this;
    }

    public ToastBuilder setPosition(ToastPosition position) {
        this.position = position;
        return this;
    }
}
