/*
 * Takes a snapshot of the enter-ad settings when it is constructed and renders them as "key:value"
 * lines for a test info screen.
 */
package com.prisario.test.info;

import java.util.ArrayList;
import java.util.List;

import ads.EnterAdHelper;

import ads.EnterAdConfig;

public class TestEnterAdConfigure implements ITestConfig {
    private final String mGroupName;
    private final boolean mFinishActivityWhenAdOpened;
    private final boolean mEnterAdExecuted;

    public TestEnterAdConfigure(String groupName, EnterAdConfig enterAdConfig) {
        mGroupName = groupName;
        mFinishActivityWhenAdOpened = enterAdConfig.isFinishActivityWhenAdOpened();
        // Read from static helper state at construction, so toTestInfo keeps reporting this value
        // even if the helper's state changes later.
        mEnterAdExecuted = EnterAdHelper.isEnterAdExecuted();
    }

    @Override
    public List<String> toTestInfo() {
        ArrayList<String> testInfo = new ArrayList<>();
        testInfo.add("groupName:" + mGroupName);
        testInfo.add("finishActivityWhenAdOpened:" + mFinishActivityWhenAdOpened);
        testInfo.add("enterAdExecuted:" + mEnterAdExecuted);
        return testInfo;
    }
}
