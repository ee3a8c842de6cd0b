package app.audio;

import app.dialog.builder.MusicPreferences;

/** Whether the play screen shows the audio quality badge (HQ/SQ). */
public class QualityLogoController {
    public static void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().putBoolean("quality_logo", enabled);
    }
}
