/*
 * The builder collects the activity, an optional config, a request code and an optional message.
 * build copies these into an immutable dialog and fills in a default config when none was given.
 * show puts up a dialog that back cannot dismiss. Its positive button opens the settings page for
 * result, and its negative button only closes the dialog.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import config.PermissionDialogConfig;

/**
 * Shown when a permission was refused: it sends the user to the app's page in the system settings.
 * The activity is started for result under the request code, so the caller checks the permission
 * again in onActivityResult.
 */
public class PermissionSettingsDialog {
    private final Activity activity;
    private final PermissionDialogConfig dialogConfig;
    private final int requestCode;
    private final CharSequence message;

    private PermissionSettingsDialog(PermissionDialogBuilder builder) {
        this.message = builder.message;
        this.activity = builder.activity;
        // Without a config, PermissionDialogConfig(0) supplies the title and settings-message
        // resources.
        this.dialogConfig = builder.dialogConfig != null ? builder.dialogConfig : new PermissionDialogConfig(0);
        this.requestCode = builder.requestCode;
    }

    public void show() {
        // Nothing is shown on a screen that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        // A message from setParams wins; otherwise the config's settings message resource is used.
        new AlertDialog.Builder(activity)
                .setTitle(dialogConfig.getTitleRes())
                .setMessage(message != null ? message : activity.getText(dialogConfig.getSettingsMessageRes()))
                .setCancelable(false)
                .setPositiveButton(free.mediaplayer.mp3.audio.music.R.string.permission_open,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openSettings();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void openSettings() {
        // The URI has the form package:<this app's package>, which opens this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The request code defaults to 0 when setRequestCode was not called. The activity's
        // onActivityResult sees whichever code was set.
        activity.startActivityForResult(intent, requestCode);
    }

    public static class PermissionDialogBuilder {
        private final Activity activity;
        private PermissionDialogConfig dialogConfig;
        private int requestCode;
        private CharSequence message;

        public PermissionDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public PermissionDialogBuilder setDialogConfig(PermissionDialogConfig dialogConfig) {
            this.dialogConfig = dialogConfig;
            return this;
        }

        /** Params of the caller's dialog: their message replaces the config's settings message. */
        public PermissionDialogBuilder setParams(dialog.AlertDialog.Params params) {
            // params must not be null. A null message inside it leaves the config's message in
            // use.
            this.message = params.message;
            return this;
        }

        public PermissionDialogBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            return new PermissionSettingsDialog(this);
        }
    }
}
