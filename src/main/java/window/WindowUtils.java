package window;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/** The permission to draw over other apps, which the floating video window needs. */
public class WindowUtils {
    /** Set while the user was sent to the system's overlay setting (request code 10119). */
    private static boolean permissionRequested;

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return canDrawOverlays(context);
    }

    /** Opens the system setting for this app; showTips first says what to allow. */
    public static void requestOverlayPermission(Activity activity, boolean showTips) {
        if (showTips) {
            ToastUtil.show(activity, R.string.video_overlay_permission_tips);
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 10119);
            permissionRequested = true;
        } catch (ActivityNotFoundException e) {
            // no such setting on this device: nothing to open
        }
    }

    public static boolean isPermissionRequested() {
        return permissionRequested;
    }

    public static void setPermissionRequested(boolean requested) {
        permissionRequested = requested;
    }
}
