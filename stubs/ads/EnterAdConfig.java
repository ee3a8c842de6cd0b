/*
 * Stand-in for the ad SDK's enter-ad settings of one group (normally read from its online
 * configuration, which is not available here).
 */
package ads;

public class EnterAdConfig {
    private final boolean finishActivityWhenAdOpened;

    public EnterAdConfig(boolean finishActivityWhenAdOpened) {
        this.finishActivityWhenAdOpened = finishActivityWhenAdOpened;
    }

    public boolean isFinishActivityWhenAdOpened() {
        return finishActivityWhenAdOpened;
    }
}
