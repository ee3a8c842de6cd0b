/*
 * Copies the exit-ad flags and the theme's darkness from an ExitAdConfig when it is constructed,
 * then lists them as "key:value" lines.
 */
package com.prisario.test.info;

import java.util.ArrayList;
import java.util.List;

import ads.ExitAdConfig;

public class TestExitAdConfigure implements ITestConfig {
    private final String mGroupName;
    private final boolean mShowRateDialog;
    private final boolean mShowExitDialog;
    private final boolean mShowRateGift;
    private final boolean mBlackTheme;

    public TestExitAdConfigure(String groupName, ExitAdConfig feature) {
        mGroupName = groupName;
        mShowRateDialog = feature.isShowRateDialog();
        mShowExitDialog = feature.isShowExitDialog();
        mShowRateGift = feature.isShowRateGift();
        // getTheme() must return a non-null theme here, or construction throws a
        // NullPointerException.
        mBlackTheme = feature.getTheme().isBlack();
    }

    @Override
    public List<String> toTestInfo() {
        ArrayList<String> testInfo = new ArrayList<>();
        testInfo.add("groupName:" + mGroupName);
        testInfo.add("showRateDialog:" + mShowRateDialog);
        // The output order differs from the field order: the rate gift line comes before the exit
        // dialog line.
        testInfo.add("showRateGift:" + mShowRateGift);
        testInfo.add("showExitDialog:" + mShowExitDialog);
        testInfo.add("blackTheme:" + mBlackTheme);
        return testInfo;
    }
}
