/*
 * Stand-in for the billing library's helper. Billing is not available; hasFlag only reads bits of
 * a flag word that a caller already holds and decides nothing about purchases.
 */
package app.util;

public class BillingUtils {
    /** True when every bit of flag is set in flags. */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
