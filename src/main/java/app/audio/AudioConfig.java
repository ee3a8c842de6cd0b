package app.audio;

import app.dialog.builder.MusicPreferences;

/**
 * Playback options kept in the settings.
 */
public class AudioConfig {
    private static final AudioConfig INSTANCE = new AudioConfig();

    public static AudioConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the resume prompt is shown when the app starts while music plays.
     */
    public void setResumePlay(boolean resumePlay) {
        MusicPreferences.getInstance().putBoolean("resume_play_dialog", resumePlay);
    }
}
