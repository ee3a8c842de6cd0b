/*
 * Drives the lock settings screen: the two lock-time rows store values 1 and 0. Choosing the lock
 * style that isn't current opens the set-up screen for a result instead of switching at once. The
 * test reads the current style first, so it clicks the other one whichever way the stored setting
 * stands.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lb.library.AppManager;

import free.mediaplayer.mp3.audio.music.R;
import settings.AppSettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The older lock settings screen: when the lock comes back, and a new lock style set up first. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void lockTimeIsKeptAndANewStyleIsSetUpFirst() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.lock_later_layout).performClick();
        // The "later" row stores lock time 1.
        assertEquals(1, AppSettingsHelper.getInstance().getLockTime());
        screen.findViewById(R.id.lock_immediately_layout).performClick();
        // The "immediately" row stores lock time 0.
        assertEquals(0, AppSettingsHelper.getInstance().getLockTime());

        // No pattern saved yet: the pattern style opens its set-up screen instead of switching.
        boolean pattern = AppSettingsHelper.getInstance().isPatternLock();
        screen.findViewById(pattern ? R.id.number_lock_style_layout : R.id.pattern_lock_style_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LockSettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // The set-up screen is started for a result with request code 2002, which the test
        // expects.
        assertEquals(2002, started.requestCode);
        // The stored style is unchanged, since it can only switch after set-up returns.
        assertEquals(pattern, AppSettingsHelper.getInstance().isPatternLock());
    }
}
