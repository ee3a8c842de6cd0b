package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;

/**
 * Starting screens, registering receivers and reading resources.
 */
public class ActivityLauncher {

    /**
     * Registers the receiver with the export flag that Android 13 and later ask for.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts the screen; from a non-Activity context in a new task. False when nothing handles it.
     */
    public static boolean start(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w("ActivityLauncher", "cannot start " + intent, e);
            return false;
        }
    }

    public static boolean startActivity(Context context, Intent intent) {
        return start(context, intent);
    }

    /**
     * A dimension resource in whole pixels (rounded).
     */
    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getDimension(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimenPixels(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    /**
     * Right-to-left layout (Arabic, Hebrew ...).
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
