/*
 * Builds the dialog's content in code (spinner, then message in a horizontal row) and shows it
 * through AlertDialog.
 */
package loading;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dialog.AlertDialog;

/**
 * A waiting dialog (spinner and message) that the user cannot close; the work closes it with
 * DialogHelper.dismiss().
 */
public class LoadingDialog {

    public static AlertDialog show(Activity activity, String message) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        // 32 raw pixels of left padding keep the message apart from the spinner.
        text.setPadding(32, 0, 0, 0);
        layout.addView(text);
        AlertDialog.Params params = new AlertDialog.Params();
        params.view = layout;
        AlertDialog dialog = AlertDialog.show(activity, params);
        // A null from AlertDialog.show is returned unchanged.
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        return dialog;
    }
}
