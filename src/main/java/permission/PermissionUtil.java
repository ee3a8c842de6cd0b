package permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import app.dialog.builder.PermissionHelper;

/** Permission checks of the screens. */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** True when the app may read the device's music. */
    public static boolean isAllowed() {
        return PermissionHelper.hasStoragePermission(null);
    }

    /** The permissions of a group: 2 the device's videos (media video on Android 13+), else storage. */
    public static String[] getPermissions(int group) {
        if (group == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasPermissions(Context context, int group) {
        return PermissionHelper.hasPermissions(context, getPermissions(group));
    }
}
