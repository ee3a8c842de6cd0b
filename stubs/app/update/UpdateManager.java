/*
 * Stand-in for the update-check service (the app store's version server). The service is not
 * available: every check answers "latest version". Only the "hide update reminder" switch is
 * real; it is kept in the app's preferences.
 */
package app.update;

import android.app.Activity;

import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public boolean isHideUpdateReminder() {
        return MusicPreferences.getInstance().getBoolean("hide_update_reminder", false);
    }

    public void setHideUpdateReminder(boolean hide) {
        MusicPreferences.getInstance().putBoolean("hide_update_reminder", hide);
    }

    /** Registers the listener of a screen and tells it the current answer. */
    public void register(Activity activity, UpdateListener listener) {
        listener.onUpdateInfo(new UpdateInfo(true));
    }

    /** A check the user asked for: tells the user the version is the latest. */
    public void checkUpdate(Activity activity) {
        ToastUtil.show(activity, R.string.update_latest_version);
    }
}
