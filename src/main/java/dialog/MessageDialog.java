package dialog;

import android.app.Activity;

/**
 * AlertDialog under the name the confirm screens use (MessageDialog.Builder, show).
 */
public class MessageDialog extends AlertDialog {

    private MessageDialog(Activity activity, Params params) {
        super(activity, params);
    }
}
