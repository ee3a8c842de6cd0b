/*
 * Robolectric tests that click settings rows and check what follows. They cover the intents for
 * sharing, rating and the language list, the toast and stored flag from the update rows, and the
 * dialog that closes the feedback screen after a mail is sent. Started activities are only
 * recorded by the shadow, not run. Where a test needs the next screen, it builds that activity
 * from the recorded intent. For the language list, the test also hands the result back to settings
 * by hand.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.PreferenceItemView;

import java.util.Locale;

import app.dialog.FeedbackCompletedDialog;
import app.update.UpdateManager;
import free.mediaplayer.mp3.audio.music.R;
import language.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The settings' last section: share, rate, updates, language, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMoreTest {

    @Test
    public void shareRateAndUpdateRows() {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_share).performClick();
        // The share row wraps an ACTION_SEND intent in a chooser; the inner intent travels in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must name this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getPackageName()));

        settings.findViewById(R.id.preference_rate_for_us).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=" + settings.getPackageName(), rate.getDataString());

        // The update service answers "latest": no badge, and a check says so.
        PreferenceItemView check = settings.findViewById(R.id.preference_check_update);
        // The select box serves as the update marker here; any visibility other than VISIBLE
        // passes.
        assertTrue(check.getSelectBox().getVisibility() != View.VISIBLE);
        check.performClick();
        assertEquals(settings.getString(R.string.update_latest_version), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.preference_hide_update_reminder).performClick();
        // The reminder flag lives in the UpdateManager singleton, so it is read there rather than
        // from the row's view.
        assertTrue(UpdateManager.getInstance().isHideUpdateReminder());
    }

    @Test
    public void languageRowOpensTheListAndShowsTheChoice() {
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting settings = controller.get();
        settings.findViewById(R.id.preference_select_language).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ActivitySelectLanguage.class.getName(), request.intent.getComponent().getClassName());
        // Pausing settings while the language screen is in front lets the resume below follow a
        // normal return from another screen.
        controller.pause();
        ActivitySelectLanguage screen = Robolectric.buildActivity(ActivitySelectLanguage.class, request.intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_language);
        // The list is measured and laid out by hand at 1080 by 4000 so its view holders exist. The
        // tall height keeps the Spanish row bound, and findViewHolderForAdapterPosition returns
        // null for unbound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The adapter position is taken to match the index in the supported-locale list.
        int spanish = LanguageUtil.getSupportedLocales().indexOf(new Locale("es"));
        list.findViewHolderForAdapterPosition(spanish).itemView.findViewById(R.id.title).performClick();
        screen.findViewById(R.id.btn_start).performClick();
        // Delivers the language screen's result code to settings as the system would on return,
        // with no data intent.
        shadowOf(settings).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        View row = controller.get().findViewById(R.id.preference_select_language);
        // After resume the row shows the Spanish display name, proving the choice reached
        // settings.
        assertNotNull(Screens.findText(row, LanguageUtil.getDisplayName(new Locale("es"))));
    }

    @Test
    public void sentFeedbackEndsWithTheCompletedDialogClosingTheScreen() {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_feedback).performClick();
        ActivityFeedback feedback = Screens.next(settings, ActivityFeedback.class);
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("The equalizer resets after a restart");
        feedback.findViewById(R.id.feedback_submit).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        // The mail app comes back once the mail is sent.
        shadowOf(feedback).receiveResult(mail, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        FeedbackCompletedDialog done = null;
        for (Fragment f : feedback.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedbackCompletedDialog) {
                done = (FeedbackCompletedDialog) f;
            }
        }
        assertNotNull(done);
        done.getView().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedback.isFinishing());
    }
}
