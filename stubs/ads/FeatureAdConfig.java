/*
 * Stand-in for the ad SDK's settings of an ad shown at a feature (a screen or action), normally
 * from the SDK's online configuration.
 */
package ads;

public class FeatureAdConfig {
    private final boolean finishActivityWhenAdOpened;
    private final boolean showGiftAdWhenFailed;

    public FeatureAdConfig(boolean finishActivityWhenAdOpened, boolean showGiftAdWhenFailed) {
        this.finishActivityWhenAdOpened = finishActivityWhenAdOpened;
        this.showGiftAdWhenFailed = showGiftAdWhenFailed;
    }

    public boolean isFinishActivityWhenAdOpened() {
        return finishActivityWhenAdOpened;
    }

    public boolean isShowGiftAdWhenFailed() {
        return showGiftAdWhenFailed;
    }
}
