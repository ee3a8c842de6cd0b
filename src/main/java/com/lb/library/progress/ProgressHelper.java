/*
 * LoadingDialog creates and shows the dialog, then the option's fields are applied to it. When
 * LoadingDialog returns null, that null is returned and the caller must check for it.
 */
package com.lb.library.progress;

import android.app.Activity;
import android.view.WindowManager;

import dialog.AlertDialog;
import loading.LoadingDialog;

/**
 * A waiting dialog (spinner and message) shown by its options; DialogHelper closes it.
 */
public class ProgressHelper {

    public static AlertDialog show(Activity activity, ProgressOption option) {
        AlertDialog dialog = LoadingDialog.show(activity, option.message);
        if (dialog != null) {
            dialog.setCancelable(option.cancelable);
            // A tap outside only cancels when cancelable is also true; for example, cancelable
            // false with cancelOnTouchOutside true ignores the tap.
            dialog.setCanceledOnTouchOutside(option.cancelable && option.cancelOnTouchOutside);
            dialog.setOnCancelListener(option.cancelListener);
            if (!option.dimEnabled) {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return dialog;
    }
}
