/*
 * Exercises the lock screens that guard the private videos: first set-up with PIN and security
 * question, lock-out after repeated wrong PINs, and a reset through the question. clearLock runs
 * before each test, so every test starts from a reset lock that requires verification. Screens are
 * chained by reading the intent one activity started, checking its class with next, and building
 * the next activity from it. Results go back through receiveResult, which delivers a result code
 * to the waiting screen the way the system would. type presses the number pad's digit buttons,
 * found by their tags.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import free.mediaplayer.mp3.audio.music.R;
import lock.LockManager;
import lock.LockState;
import settings.AppSettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The private videos' lock: PIN set-up and check, lock-out after wrong tries, reset by the security question. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * LockManager is a singleton, so resetting it here keeps a lock-out left by one test from
     * carrying into another.
     */
    @Before
    public void clearLock() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO);
        LockState.getInstance().setVerifyRequired(true);
        LockManager.getInstance().reset();
    }

    @Test
    public void setAPinThenVerifyIt() {
        // The private videos ask for the lock, which has no password yet: set-up opens.
        HideVideoActivity hidden = Robolectric.buildActivity(HideVideoActivity.class).setup().get();
        // With no password stored, the private screen first opens the verify screen, which in turn
        // opens set-up.
        Intent verifyIntent = next(hidden, LockVerifyActivity.class);
        LockVerifyActivity verify = Robolectric.buildActivity(LockVerifyActivity.class, verifyIntent).setup().get();
        Intent settingIntent = next(verify, LockSettingActivity.class);
        LockSettingActivity setting = Robolectric.buildActivity(LockSettingActivity.class, settingIntent).setup().get();
        // The number style is chosen before typing, so the digits go to a PIN rather than a
        // pattern.
        setting.findViewById(R.id.number_lock_style_layout).performClick();
        // The same four digits are typed twice: once to enter the PIN and once to confirm it.
        type(setting, "1234");
        type(setting, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals("1234", AppSettingsHelper.getInstance().getNumberPassword());
        assertFalse(AppSettingsHelper.getInstance().isPatternLock());

        // Then the security question, after which the private videos are open.
        shadowOf(verify).receiveResult(settingIntent, Activity.RESULT_OK, null);
        Intent questionIntent = next(verify, QuestionActivity.class);
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, questionIntent).setup().get();
        ((EditText) question.findViewById(R.id.answer_edit)).setText("Casablanca");
        question.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
        shadowOf(verify).receiveResult(questionIntent, Activity.RESULT_OK, null);
        // Once the question is answered, verify finishes and clears the verify-required flag.
        assertTrue(verify.isFinishing());
        assertFalse(LockState.getInstance().isVerifyRequired());

        // Next time the PIN is asked for and accepted.
        LockState.getInstance().setVerifyRequired(true);
        LockVerifyActivity again = Robolectric.buildActivity(LockVerifyActivity.class).setup().get();
        type(again, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void fiveWrongTriesLockOut() {
        storePin("1234", "Casablanca");
        LockVerifyActivity verify = Robolectric.buildActivity(LockVerifyActivity.class).setup().get();
        TextView tip = verify.findViewById(R.id.password_tip_view);
        for (int i = 1; i <= 5; i++) {
            type(verify, "0000");
            // Advancing the looper clock 700 ms lets delayed main-thread work from the failed try
            // run before the next try.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            if (i == 1) {
                // After the first miss the tip counts down from 4, which matches five allowed
                // tries.
                assertEquals("Wrong password, 4 tries left", tip.getText().toString());
            }
        }
        assertTrue(LockManager.getInstance().isLocked());
        assertTrue(tip.getText().toString().startsWith("Too many tries"));
        // During the lock-out even the right PIN is refused, so the screen stays open.
        type(verify, "1234");
        assertFalse(verify.isFinishing());

        // Advancing the clock 30 s ends the lock-out and puts the tip back to the plain prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(LockManager.getInstance().isLocked());
        assertEquals("Enter your PIN", tip.getText().toString());
        type(verify, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    /**
     * A wrong answer keeps the question screen open with a toast. The right one leads to a fresh
     * PIN set-up, and the verify screen then returns OK with the new PIN stored.
     */
    @Test
    public void securityQuestionResetsThePassword() {
        storePin("1234", "Casablanca");
        LockVerifyActivity verify = Robolectric.buildActivity(LockVerifyActivity.class).setup().get();
        verify.findViewById(R.id.reset_password_layout).performClick();
        Intent questionIntent = next(verify, QuestionActivity.class);
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, questionIntent).setup().get();
        assertEquals("What is your favourite film?", ((TextView) question.findViewById(R.id.question_edit)).getText().toString());
        ((EditText) question.findViewById(R.id.answer_edit)).setText("Vertigo");
        question.findViewById(R.id.btnOk).performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());
        ((EditText) question.findViewById(R.id.answer_edit)).setText("Casablanca");
        question.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());

        shadowOf(verify).receiveResult(questionIntent, Activity.RESULT_OK, null);
        Intent settingIntent = next(verify, LockSettingActivity.class);
        LockSettingActivity setting = Robolectric.buildActivity(LockSettingActivity.class, settingIntent).setup().get();
        // The new PIN is typed twice, for entry and confirmation, as in first set-up.
        type(setting, "5678");
        type(setting, "5678");
        // Set-up's OK reaches the verify screen, which then saves the result and finishes with OK
        // itself.
        shadowOf(verify).receiveResult(settingIntent, Activity.RESULT_OK, null);
        assertEquals("5678", AppSettingsHelper.getInstance().getNumberPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());
    }

    /** A PIN and a security question as the set-up screens store them. */
    private static void storePin(String pin, String answer) {
        // Writing to the settings helper directly skips the set-up screens. The question text
        // matches the one securityQuestionResetsThePassword reads back.
        AppSettingsHelper.getInstance().setNumberPassword(pin);
        AppSettingsHelper.getInstance().setPatternLock(false);
        AppSettingsHelper.getInstance().setQuestion("What is your favourite film?");
        AppSettingsHelper.getInstance().setAnswer(answer);
    }

    /** The next screen activity asked for, which must be expected. */
    static Intent next(Activity activity, Class<?> expected) {
        // Package-private so PrivateVideoTest can reuse it. The assertion fails as soon as a
        // different screen was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Each character becomes a one-character tag looked up under the pad view, so only digits the
     * pad has tagged buttons for can be typed.
     */
    private static void type(Activity activity, String digits) {
        android.view.View pad = activity.findViewById(R.id.number_lock_view);
        for (char c : digits.toCharArray()) {
            pad.findViewWithTag(String.valueOf(c)).performClick();
        }
    }
}
