package permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import config.PermissionDialogConfig;

/**
 * Asks for runtime permissions and sorts the answer into granted and denied lists for a
 * {@link Callback}.
 */
public class PermissionRequester {

    /** Receives the outcome of a request, by request code. */
    public interface Callback {
        void onPermissionsGranted(int requestCode, List<String> permissions);

        void onPermissionsDenied(int requestCode, List<String> permissions);
    }

    /** True when every one of the permissions is granted (an empty set counts as granted). */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the request. When already granted the activity gets the usual result at once (so its
     * onRequestPermissionsResult runs either way). After an earlier refusal the rationale of the
     * dialog config is shown first, and the system is asked when the user agrees.
     */
    public static void request(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        final String[] permissions = request.getPermissions();
        if (hasPermissions(activity, permissions)) {
            int[] results = new int[permissions.length];
            activity.onRequestPermissionsResult(request.getRequestCode(), permissions, results);
            return;
        }
        PermissionDialogConfig config = request.getDialogConfig();
        if (config != null && shouldShowRationale(activity, permissions)) {
            new AlertDialog.Builder(activity)
                    .setTitle(config.getTitleRes())
                    .setMessage(request.getRationale() != null ? request.getRationale() : activity.getText(config.getRationaleRes()))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing the rationale counts as refusing every permission asked.
                            int[] results = new int[permissions.length];
                            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                            activity.onRequestPermissionsResult(request.getRequestCode(), permissions, results);
                        }
                    })
                    .show();
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For the activity's onRequestPermissionsResult: the granted ones go to onPermissionsGranted,
     * the denied ones to onPermissionsDenied (each called only when its list is not empty).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Callback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
