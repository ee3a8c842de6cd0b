package app.dialog.builder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Keep alive in the background: the app asks to be exempt from battery optimization so that the
 * system does not stop the music.
 */
public class KeepAliveHelper {
    public static boolean isGranted(Context context) {
        return PermissionHelper.isBackgroundPlayAllowed(context);
    }

    /** Opens the system request; false when no page can handle it. */
    public static boolean requestPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
