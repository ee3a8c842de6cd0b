package util;

/**
 * Short text for an exception, for log lines.
 */
public class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * The exception's class and message, e.g. "IOException: timeout"; "null" for no exception.
     */
    public static String getMessage(Throwable e) {
        if (e == null) {
            return "null";
        }
        String message = e.getMessage();
        String name = e.getClass().getSimpleName();
        return message == null ? name : name + ": " + message;
    }
}
