package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import free.mediaplayer.mp3.audio.music.R;

/**
 * The "display over other apps" permission that desktop lyrics, status-bar lyrics and the lock
 * screen need. It is granted on a system settings page, not by a runtime dialog: requestPermission
 * explains why and opens that page, remembering the request code; when the screen comes back it
 * calls checkResult with the same code to learn the outcome.
 */
public class FloatWindowPermission {
    /** The code of the request sent to the settings page and not yet checked; -1 when none. */
    private static int pendingRequestCode = -1;

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Shows the tip; when the user agrees, the system's overlay settings page of this app opens.
     * Nothing is shown when the permission is already there.
     */
    public static void requestPermission(final Activity activity, String tip, final int requestCode) {
        if (hasPermission(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(tip)
                .setPositiveButton(R.string.permission_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings(activity, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Reports the outcome of the request made with requestCode, once: a call for another code, or
     * when no request is pending, does nothing.
     */
    public static void checkResult(Context context, int requestCode, FloatWindowPermissionCallback callback) {
        if (pendingRequestCode == -1 || pendingRequestCode != requestCode) {
            return;
        }
        pendingRequestCode = -1;
        if (callback != null) {
            callback.onResult(hasPermission(context));
        }
    }

    private static void openSettings(Activity activity, int requestCode) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Some systems have no page of their own; the app's details page has the switch.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        }
        pendingRequestCode = requestCode;
    }
}
