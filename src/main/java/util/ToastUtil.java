/*
 * Shows a toast from a string resource or from text, short unless a duration is given; every
 * overload ends in show(Context, CharSequence, int), which drops null input and moves the toast
 * onto the main thread when it is called from another thread.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen; safe to call from any thread.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, int resId, int duration) {
        // A null context returns quietly, before the resource is looked up.
        if (context != null) {
            show(context, context.getString(resId), duration);
        }
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        // The application context is used when there is one, so the toast does not hold on to the
        // caller's context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Off the main thread the toast is posted to the main looper instead of being shown in
        // place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, duration).show();
                }
            });
        }
    }

    /** The older argument order: duration first. */
    public static void show(Context context, int duration, CharSequence text) {
        show(context, text, duration);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }
}
