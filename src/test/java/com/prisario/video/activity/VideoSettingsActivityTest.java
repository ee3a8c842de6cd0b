package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lb.library.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import free.mediaplayer.mp3.audio.music.R;
import settings.AppSettings;

/** A switch tapped on the video settings screen is stored in AppSettings and shown selected. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {

    @Test
    public void tappedSwitchIsStored() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        boolean before = AppSettings.getInstance().isShowSuffix();
        VideoSettingsActivity activity = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        View suffix = activity.findViewById(R.id.show_suffix_switch);
        assertEquals(before, suffix.isSelected());

        suffix.performClick();

        assertEquals(!before, AppSettings.getInstance().isShowSuffix());
        assertEquals(!before, suffix.isSelected());

    }
}
