package alert;

import android.app.Activity;

import dialog.AlertDialog;
import dialog.DialogHelper;

/**
 * Shows and closes the dialogs set up with AlertBuilder.
 */
public class AlertHelper {

    public static void show(AlertBuilder builder) {
        // Callers may be on a worker thread (the tip after hiding songs): the dialog goes up on
        // the main thread.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            util.MainHandler.getInstance().post(() -> show(builder));
            return;
        }
        AlertDialog.show(builder.activity, builder);
    }

    /** Closes the activity's dialogs. */
    public static void dismiss(Activity activity) {
        DialogHelper.dismissAll(activity);
    }
}
