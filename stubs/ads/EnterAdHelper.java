/*
 * Stand-in for the ad SDK's enter (app-open) ad helper. The SDK is not available, so no enter
 * ad ever runs.
 */
package ads;

public class EnterAdHelper {

    /** Whether the enter ad ran in this session: never without the SDK. */
    public static boolean isEnterAdExecuted() {
        return false;
    }
}
