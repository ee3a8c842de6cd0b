package alert;

import android.app.Activity;

import dialog.AlertDialog;
import style.DialogButtonStyle;
import style.DialogHeaderStyle;

/**
 * Chained set-up of an AlertDialog for an activity; AlertHelper shows it.
 */
public class AlertBuilder extends AlertDialog.Params {
    /** A tip: the message and one button that closes it. */
    public static final int TYPE_TIP = 1;

    final Activity activity;

    public AlertBuilder(Activity activity) {
        this.activity = activity;
    }

    public AlertBuilder setHeaderStyle(DialogHeaderStyle style) {
        headerStyle = style;
        return this;
    }

    public AlertBuilder setButtonStyle(DialogButtonStyle style) {
        buttonStyle = style;
        return this;
    }

    public AlertBuilder setType(int type) {
        if (type == TYPE_TIP) {
            positiveText = activity.getString(android.R.string.ok);
        }
        return this;
    }

    public AlertBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }
}
