package equalizer;

import app.equalizer.EqualizerManager;

/**
 * Band helpers of the equalizer screen: the band count of the band mode in use (5, or 10 in mode
 * 1), band labels, and band levels (millibels, -15..+15 dB) to and from slider fractions.
 */
public final class EqualizerUtils {
    public static final int MIN_LEVEL = -1500;
    public static final int MAX_LEVEL = 1500;
    public static final String[] LABELS_5 = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};
    private static final String[] LABELS_10 = {"31Hz", "62Hz", "125Hz", "250Hz", "500Hz", "1kHz", "2kHz", "4kHz", "8kHz", "16kHz"};

    private EqualizerUtils() {
    }

    public static int getBands() {
        return EqualizerManager.getInstance().getConfig().getBandMode() == 1 ? 10 : 5;
    }

    public static int toBandLevel(float fraction) {
        return Math.round(MIN_LEVEL + fraction * (MAX_LEVEL - MIN_LEVEL));
    }

    public static float toFraction(int level) {
        return (level - MIN_LEVEL) / (float) (MAX_LEVEL - MIN_LEVEL);
    }

    public static String getBandLabel(int index) {
        return (getBands() == 10 ? LABELS_10 : LABELS_5)[index];
    }

    /** Spreads levels over count bands by linear interpolation (e.g. 5 preset values onto 10 bands). */
    public static int[] resample(int[] levels, int count) {
        int[] out = new int[count];
        if (levels.length == 0) {
            return out;
        }
        for (int i = 0; i < count; i++) {
            float pos = count == 1 ? 0 : i * (levels.length - 1) / (float) (count - 1);
            int low = (int) pos;
            int high = Math.min(low + 1, levels.length - 1);
            out[i] = Math.round(levels[low] + (levels[high] - levels[low]) * (pos - low));
        }
        return out;
    }
}
