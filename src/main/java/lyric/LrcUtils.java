package lyric;

/**
 * Helpers for reading .lrc text.
 */
public class LrcUtils {

    /**
     * The value of a decimal digit, or -1 for any other char.
     */
    public static int toDigit(char c) {
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /**
     * A non-negative number written in digits (surrounding blanks and a leading '+' or '-' allowed),
     * or -1 when the text is not a number.
     */
    public static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
