package app.floatwindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import free.mediaplayer.mp3.audio.music.R;
import permission.FloatWindowPermission;

/**
 * Special permissions granted on system pages rather than by a runtime dialog. Type 4 is the lock
 * screen, which shows over other apps and so needs the float window permission.
 */
public class SpecialPermissionManager {
    private static final SpecialPermissionManager INSTANCE = new SpecialPermissionManager();

    public static SpecialPermissionManager getInstance() {
        return INSTANCE;
    }

    public PermissionInfo getPermissionInfo(Context context, int type) {
        if (type != 4 || FloatWindowPermission.hasPermission(context)) {
            return new PermissionInfo(null, 0, 0);
        }
        return new PermissionInfo(context.getString(R.string.permission_float_window_name), 1, 2);
    }

    /** Opens the app's page of the system settings, where the permission is switched on. */
    public void openSettings(Activity activity, PermissionInfo info) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        }
    }
}
