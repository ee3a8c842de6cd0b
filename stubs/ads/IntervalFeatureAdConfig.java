/*
 * Stand-in for the ad SDK's feature-ad settings that show an ad only every so many uses: the
 * counter's class and type, and the first, default and increment counts.
 */
package ads;

public class IntervalFeatureAdConfig extends FeatureAdConfig {
    private final String intervalClassify;
    private final String intervalType;
    private final boolean showInterstitialAd;
    /** Default, first, first-after-an-enter-ad and increment interval counts, in that order. */
    private final int[] counts;

    public IntervalFeatureAdConfig(boolean finishActivityWhenAdOpened, boolean showGiftAdWhenFailed,
                                   String intervalClassify, String intervalType, boolean showInterstitialAd, int... counts) {
        super(finishActivityWhenAdOpened, showGiftAdWhenFailed);
        this.intervalClassify = intervalClassify;
        this.intervalType = intervalType;
        this.showInterstitialAd = showInterstitialAd;
        this.counts = counts;
    }

    public String getIntervalClassify() {
        return intervalClassify;
    }

    public String getIntervalType() {
        return intervalType;
    }

    public boolean isShowInterstitialAd() {
        return showInterstitialAd;
    }

    public int getDefaultIntervalCount() {
        return counts[0];
    }

    public int getFirstIntervalCount() {
        return counts[1];
    }

    public int getFirstIntervalCountIfEnterAdShown() {
        return counts[2];
    }

    public int getIncrementIntervalCount() {
        return counts[3];
    }
}
