package callback;

/**
 * Told about the input of a lock view (number or pattern).
 */
public interface NumberLockCallback {

    /**
     * The user finished an input; pwd is the entered password (for a pattern, the dot numbers
     * 0-8 in the order they were joined).
     */
    void onComplete(String pwd);

    /**
     * A pattern was drawn through fewer dots than the minimum of four.
     */
    void onPatternTooShort(int count);
}
