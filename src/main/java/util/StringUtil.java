package util;

/**
 * String checks shared by the whole app.
 */
public class StringUtil {

    /**
     * Both null, or equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(Object a, Object b) {
        return equals(a, b);
    }

    /**
     * Null or empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The same song: equal by Music.equals (the music id), or both null.
     */
    public static boolean isSameMusic(Object a, Object b) {
        return equals(a, b);
    }

    /**
     * Null, empty, or whitespace only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Parses a decimal int; defaultValue when text is null or not a number.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }
}
