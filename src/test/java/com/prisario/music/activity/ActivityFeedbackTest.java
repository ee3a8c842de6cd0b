/*
 * Fills in the feedback screen by picking the first tag and typing text, then submits. The started
 * intent must be a SENDTO to the configured feedback address whose body holds both the typed text
 * and the chosen tag in brackets.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.UiHelper;
import free.mediaplayer.mp3.audio.music.R;

/** Submitting feedback hands a mail with the typed text and the chosen tag to the mail app. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {
    @Test
    public void sendStartsMailWithTypedText() {
        ActivityFeedback activity = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ViewGroup tags = activity.findViewById(R.id.feedback_tags);
        // The first child of the tag group is the one whose bracketed label the body check
        // expects, the bug tag.
        tags.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.feedback_input)).setText("Playback stops after a minute");
        // Submit has to be enabled once a tag is chosen and text entered, or the click below would
        // do nothing.
        assertTrue(activity.findViewById(R.id.feedback_submit).isEnabled());
        activity.findViewById(R.id.feedback_submit).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data must be exactly the mailto: scheme followed by the address UiHelper supplies.
        assertEquals("mailto:" + UiHelper.getFeedbackEmail(), mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message so a mismatch shows what was sent.
        assertTrue(body, body.contains("Playback stops after a minute"));
        assertTrue(body, body.contains("[" + activity.getString(R.string.feedback_tag_bug) + "]"));
    }
}
