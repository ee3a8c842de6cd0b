package util;

/**
 * Unchecked casts in one place, for values handed over as Object.
 */
public class CastUtils {

    private CastUtils() {
    }

    /** obj as the type the caller expects; null stays null. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
