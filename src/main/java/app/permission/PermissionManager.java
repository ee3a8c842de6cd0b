package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import bus.EventBus;

/** Tells the screens when the app's permissions may have changed, so media lists are read again. */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    /** Posted by refresh. */
    public static class PermissionsChangedEvent {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        EventBus.getInstance().post(new PermissionsChangedEvent());
    }

    /** Checks the permission of a code (32: the app may show notifications). */
    public PermissionState checkPermission(Context context, int code) {
        boolean granted = code != 32 || NotificationManagerCompat.from(context).areNotificationsEnabled();
        return new PermissionState(code, granted ? 1 : 0);
    }

    /** Opens the system page where the permission of state is switched on. */
    public void request(Activity activity, PermissionState state) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
