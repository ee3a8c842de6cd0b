/*
 * Opens the FAQ screen, expands the entry at adapter position 6, and checks that its action button
 * shows. A tap on that button must start the scan activity, read from the next started intent.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import free.mediaplayer.mp3.audio.music.R;

/** The FAQ on songs that do not show offers a rescan that opens the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFaqTest {
    @Test
    public void rescanButtonStartsTheScan() throws Exception {
        ActivityFaq activity = Robolectric.buildActivity(ActivityFaq.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.faq_list);
        // Measuring with exact specs 1080 wide and 20000 tall, then laying out, creates enough
        // rows that position 6 has a view holder. Without a layout the lookup finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Item 7 ("songs not displayed") carries the rescan button
        View row = list.findViewHolderForAdapterPosition(6).itemView;
        // Clicking the header expands the entry, and the action button must be visible only after
        // that.
        row.findViewById(R.id.faq_header).performClick();
        View action = row.findViewById(R.id.faq_btn_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's shadow records started intents, so the target component's class name can
        // be compared without launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanMusicActivity.class.getName(), started.getComponent().getClassName());
    }
}
