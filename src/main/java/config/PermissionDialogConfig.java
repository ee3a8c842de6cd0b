package config;

import free.mediaplayer.mp3.audio.music.R;

/**
 * Texts of the dialogs that explain a permission request. The type names what is asked for:
 * 0 music files (storage / media audio), 1 video files, 2 the microphone (audio effects).
 */
public class PermissionDialogConfig {
    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_RECORD = 2;

    private final int type;

    public PermissionDialogConfig(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getTitleRes() {
        return R.string.permission_title;
    }

    /** Why the app asks, shown before asking again after a refusal. */
    public int getRationaleRes() {
        if (type == TYPE_VIDEO) {
            return R.string.permission_rationale_video;
        } else if (type == TYPE_RECORD) {
            return R.string.permission_rationale_record;
        }
        return R.string.permission_rationale_music;
    }

    /** Shown when the permission was refused for good and only the system settings can grant it. */
    public int getSettingsMessageRes() {
        if (type == TYPE_VIDEO) {
            return R.string.permission_settings_video;
        } else if (type == TYPE_RECORD) {
            return R.string.permission_settings_record;
        }
        return R.string.permission_settings_music;
    }
}
