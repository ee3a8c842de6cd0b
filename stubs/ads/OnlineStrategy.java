/*
 * Stand-in for the ad SDK's online switches per interval class. The SDK's server is not
 * available, so no online switch exists and the local configuration always applies.
 */
package ads;

public class OnlineStrategy {

    /** -1: use the local configuration; 0: switched off online; else switched on online. */
    public static int getStrategy(String intervalClassify) {
        return -1;
    }
}
