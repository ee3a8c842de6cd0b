package alert;

import android.app.Activity;

import dialog.AlertDialog;
import dialog.DialogHelper;

/**
 * Shows and closes the dialogs set up with AlertBuilder.
 */
public class AlertHelper {

    public static void show(AlertBuilder builder) {
        AlertDialog.show(builder.activity, builder);
    }

    /** Closes the activity's dialogs. */
    public static void dismiss(Activity activity) {
        DialogHelper.dismissAll(activity);
    }
}
