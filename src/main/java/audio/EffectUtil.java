package audio;

import java.util.Locale;

import app.dialog.builder.MusicPreferences;

/**
 * Playback speed and pitch ("tone") as the player screen shows them: a fraction 0..1 where 0.5 is
 * normal, 0 half and 1 double (a power of two between). The preferences keep the multipliers.
 */
public final class EffectUtil {

    /** Speed or pitch changed; sent to every screen through AudioController.notifyListeners. */
    public static class EffectChangedEvent {
        private final float speed;
        private final float pitch;

        public EffectChangedEvent(float speed, float pitch) {
            this.speed = speed;
            this.pitch = pitch;
        }

        /** The speed as a fraction, 0.5 normal. */
        public float getSpeed() {
            return speed;
        }

        /** The pitch as a fraction, 0.5 normal. */
        public float getPitch() {
            return pitch;
        }
    }

    private EffectUtil() {
    }

    /** The event of the saved speed and pitch. */
    public static EffectChangedEvent createDefaultEvent() {
        return new EffectChangedEvent(toFraction(MusicPreferences.getInstance().getPlaySpeed()),
                toFraction(MusicPreferences.getInstance().getPlayPitch()));
    }

    public static float toFraction(float multiplier) {
        return multiplier <= 0f ? 0.5f : (float) (Math.log(multiplier) / Math.log(2) / 2 + 0.5);
    }

    public static float toMultiplier(float fraction) {
        return (float) Math.pow(2, (fraction - 0.5f) * 2);
    }

    /** The speed fraction as the label shows it, e.g. "1.25x". */
    public static String formatSpeed(float fraction) {
        return String.format(Locale.US, "%.2fx", toMultiplier(fraction));
    }
}
