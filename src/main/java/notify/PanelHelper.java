package notify;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Closes the status bar's panel after a tap on a notification button that opens or ends something. */
public class PanelHelper {

    public static void collapse(Context context) {
        // From Android 12 apps may no longer close it; the system closes it for activity starts.
        if (Build.VERSION.SDK_INT < 31) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
