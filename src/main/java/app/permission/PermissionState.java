package app.permission;

import com.lb.library.AppManager;

import free.mediaplayer.mp3.audio.music.R;

/**
 * A permission of a feature and whether it is there: status 0 missing, 1 granted. Code 32 is the
 * playback notification.
 */
public class PermissionState {
    private final int code;
    private final int status;

    public PermissionState(int code, int status) {
        this.code = code;
        this.status = status;
    }

    /** The permission of a code, not checked yet (status 0). */
    public static PermissionState fromCode(int code) {
        return new PermissionState(code, 0);
    }

    public int getStatus() {
        return status;
    }

    /** The permission's name for the explaining dialog. */
    public String getDescription() {
        return AppManager.getInstance().getContext().getString(R.string.permission_notification_name);
    }
}
