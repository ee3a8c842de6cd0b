package app.audio;

import app.dialog.builder.MusicPreferences;

/**
 * The playback's fade settings, kept in MusicPreferences: volume fade (play and pause fade in and
 * out), gapless playback (the next song starts at once, no fade), cross-fade (the end of a song
 * fades out and the next one fades in) and the cross-fade duration. Gapless and cross-fade
 * exclude each other.
 */
public class FadeSettings {
    private static final String KEY_GAPLESS = "preference_gapless_playback";
    private static final String KEY_CROSS_FADE = "preference_cross_fade";
    private static final String KEY_FADE_DURATION = "fade_duration";

    public boolean isVolumeFade() {
        return MusicPreferences.getInstance().isVolumeFade();
    }

    public void setVolumeFade(boolean volumeFade) {
        MusicPreferences.getInstance().setVolumeFade(volumeFade);
    }

    public boolean isGapless() {
        return MusicPreferences.getInstance().getBoolean(KEY_GAPLESS, false);
    }

    public void setGapless(boolean gapless) {
        MusicPreferences.getInstance().putBoolean(KEY_GAPLESS, gapless);
        if (gapless) {
            MusicPreferences.getInstance().putBoolean(KEY_CROSS_FADE, false);
        }
    }

    public boolean isCrossFade() {
        return MusicPreferences.getInstance().getBoolean(KEY_CROSS_FADE, false);
    }

    public void setCrossFade(boolean crossFade) {
        MusicPreferences.getInstance().putBoolean(KEY_CROSS_FADE, crossFade);
        if (crossFade) {
            MusicPreferences.getInstance().putBoolean(KEY_GAPLESS, false);
        }
    }

    /** The cross-fade length in milliseconds (6 s unless set). */
    public int getFadeDuration() {
        return MusicPreferences.getInstance().getInt(KEY_FADE_DURATION, 6000);
    }

    public void setFadeDuration(int duration) {
        MusicPreferences.getInstance().putInt(KEY_FADE_DURATION, duration);
    }
}
