package app.math;

/**
 * Mapping between a value range and a 0..1 fraction (seek bar progress), and clamping.
 */
public class MathUtils {

    private MathUtils() {
    }

    /** value kept within min..max. */
    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Where value lies in min..max, as a fraction: min gives 0, max gives 1 (not clamped).
     */
    public static float toProgress(float min, float max, float value) {
        if (max == min) {
            return 0f;
        }
        return (value - min) / (max - min);
    }

    /**
     * The value at fraction progress of min..max: 0 gives min, 1 gives max (not clamped).
     */
    public static float fromProgress(float min, float max, float progress) {
        return min + (max - min) * progress;
    }
}
