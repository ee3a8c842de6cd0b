package permission;

import app.dialog.builder.PermissionHelper;

/** Permission checks of the screens. */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** True when the app may read the device's music. */
    public static boolean isAllowed() {
        return PermissionHelper.hasStoragePermission(null);
    }
}
