package permission;

import android.app.Activity;

import config.PermissionDialogConfig;

/**
 * One runtime permission request: the activity that asks (and receives the result through
 * onRequestPermissionsResult), the request code, the permissions and the texts of the rationale
 * dialog. Made with {@link Builder} and sent with {@link PermissionRequester#request}.
 */
public class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final PermissionDialogConfig dialogConfig;
    private final CharSequence rationale;

    private PermissionRequest(Builder builder) {
        this.rationale = builder.rationale;
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.dialogConfig = builder.dialogConfig;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /** May be null: then no rationale is shown before asking again. */
    public PermissionDialogConfig getDialogConfig() {
        return dialogConfig;
    }

    /** The caller's own rationale text; null to use the config's. */
    public CharSequence getRationale() {
        return rationale;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private PermissionDialogConfig dialogConfig;
        private CharSequence rationale;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setDialogConfig(PermissionDialogConfig dialogConfig) {
            this.dialogConfig = dialogConfig;
            return this;
        }

        public Builder setRationaleConfig(PermissionDialogConfig config) {
            return setDialogConfig(config);
        }

        /** A rationale dialog with the message of the given options. */
        public Builder setDialogOptions(dialog.AlertDialog.Params options) {
            this.rationale = options.message;
            if (dialogConfig == null) {
                dialogConfig = new PermissionDialogConfig(PermissionDialogConfig.TYPE_MUSIC);
            }
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
