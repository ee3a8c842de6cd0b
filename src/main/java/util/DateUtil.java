package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and play times as text.
 */
public class DateUtil {
    /** Used when format is given no pattern. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /**
     * The time (milliseconds since 1970) in the pattern; null pattern: yyyy-MM-dd.
     */
    public static String format(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * A play position in milliseconds as mm:ss (hh:mm:ss from one hour on).
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
