package com.prisario.video.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.prisario.test.info.TestExitAdConfigure;
import com.prisario.test.info.TestFeatureAdConfigure;

import java.util.Arrays;

import ads.ExitAdConfig;
import ads.IntervalFeatureAdConfig;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app wall button and the ad settings dumps run on the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppWallViewTest {

    @Test
    public void emptyWallHidesBadgeAndTapIsHarmless() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppWallView wall = new AppWallView(activity, null);
        activity.setContentView(wall);
        // Attached: the stand-in wall has no entries, so the badge keeps its place but hides.
        assertEquals(View.INVISIBLE, wall.findViewById(R.id.main_gift_count).getVisibility());
        // A tap opens the wall; the stand-in has none to open and the screen stays.
        wall.performClick();
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void adSettingsDumps() {
        IntervalFeatureAdConfig feature = new IntervalFeatureAdConfig(true, false, "main", "count", true, 3, 1, 2, 1);
        assertEquals(Arrays.asList("groupName:g", "finishActivityWhenAdOpened:true", "showGiftAdWhenFailed:false",
                "showInterstitialAd:true", "intervalClassify:main", "intervalType:count", "defaultIntervalCount:3",
                "firstIntervalCount:1", "firstIntervalCountIfEnterAdShown:2", "incrementIntervalCount:1",
                "firstOnlineStrategy:使用本地配置"), new TestFeatureAdConfigure("g", feature).toTestInfo());
        ExitAdConfig exit = new ExitAdConfig(true, false, true, new ExitAdConfig.Theme(true));
        assertEquals(Arrays.asList("groupName:e", "showRateDialog:true", "showRateGift:true", "showExitDialog:false",
                "blackTheme:true"), new TestExitAdConfigure("e", exit).toTestInfo());
    }
}
