/*
 * Turns a FeatureAdConfig into readable "key:value" lines for a test screen. The interval settings
 * are copied only when the config is an IntervalFeatureAdConfig; otherwise fixed placeholder
 * values are reported. The last line shows how the online strategy lookup for the interval
 * classify resolves.
 */
package com.prisario.test.info;

import java.util.ArrayList;
import java.util.List;

import ads.FeatureAdConfig;
import ads.IntervalFeatureAdConfig;

import ads.OnlineStrategy;

public class TestFeatureAdConfigure implements ITestConfig {
    private final String mGroupName;
    private final boolean mFinishActivityWhenAdOpened;
    private final boolean mShowGiftAdWhenFailed;
    private final String mIntervalClassify;
    private final String mIntervalType;
    private final boolean mShowInterstitialAd;
    private final int mDefaultIntervalCount;
    private final int mFirstIntervalCount;
    private final int mFirstIntervalCountIfEnterAdShown;
    private final int mIncrementIntervalCount;

    public TestFeatureAdConfigure(String groupName, FeatureAdConfig feature) {
        mGroupName = groupName;
        mFinishActivityWhenAdOpened = feature.isFinishActivityWhenAdOpened();
        mShowGiftAdWhenFailed = feature.isShowGiftAdWhenFailed();
        // Only interval configs carry classify, type and counts; any other FeatureAdConfig falls
        // through to the defaults below.
        if (feature instanceof IntervalFeatureAdConfig) {
            IntervalFeatureAdConfig config = (IntervalFeatureAdConfig) feature;
            mIntervalClassify = config.getIntervalClassify();
            mIntervalType = config.getIntervalType();
            mShowInterstitialAd = config.isShowInterstitialAd();
            mDefaultIntervalCount = config.getDefaultIntervalCount();
            mFirstIntervalCount = config.getFirstIntervalCount();
            mFirstIntervalCountIfEnterAdShown = config.getFirstIntervalCountIfEnterAdShown();
            mIncrementIntervalCount = config.getIncrementIntervalCount();
        } else {
            // Defaults for non-interval configs: null strings, -1 for the three counts and 1 for
            // the increment, so these lines print as "null" and "-1".
            mIntervalClassify = null;
            mIntervalType = null;
            mShowInterstitialAd = false;
            mDefaultIntervalCount = -1;
            mFirstIntervalCount = -1;
            mFirstIntervalCountIfEnterAdShown = -1;
            mIncrementIntervalCount = 1;
        }
    }

    @Override
    public List<String> toTestInfo() {
        ArrayList<String> testInfo = new ArrayList<>();
        testInfo.add("groupName:" + mGroupName);
        testInfo.add("finishActivityWhenAdOpened:" + mFinishActivityWhenAdOpened);
        testInfo.add("showGiftAdWhenFailed:" + mShowGiftAdWhenFailed);
        testInfo.add("showInterstitialAd:" + mShowInterstitialAd);
        testInfo.add("intervalClassify:" + mIntervalClassify);
        testInfo.add("intervalType:" + mIntervalType);
        testInfo.add("defaultIntervalCount:" + mDefaultIntervalCount);
        testInfo.add("firstIntervalCount:" + mFirstIntervalCount);
        testInfo.add("firstIntervalCountIfEnterAdShown:" + mFirstIntervalCountIfEnterAdShown);
        testInfo.add("incrementIntervalCount:" + mIncrementIntervalCount);
        // Looks up the strategy for mIntervalClassify, which is null for non-interval configs.
        final int strategy = OnlineStrategy.getStrategy(mIntervalClassify);
        final String firstStrategy;
        // -1 is reported as using the local config, 0 as online disabled, and any other value as
        // online enabled.
        if (strategy == -1) {
            firstStrategy = "使用本地配置";
        } else if (strategy == 0) {
            firstStrategy = "使用线上禁止";
        } else {
            firstStrategy = "使用线上开启";
        }
        testInfo.add("firstOnlineStrategy:" + firstStrategy);
        return testInfo;
    }
}
