/*
 * Drives the effect group screen under Robolectric and taps the "Use" label of one effect twice,
 * checking the shared EqualizerManager singleton after each tap. The first tap must pick that
 * effect, switch effects on and relabel the button. The second tap must clear the choice.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.equalizer.EqualizerManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sound effect group: "Use" on an effect turns the effects on with it; a second tap stops it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEffectGroupTest {

    @Test
    public void useTogglesTheEffect() {
        ActivityEffectGroup activity = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        // Idling the main looper runs posted work so the list has bound its rows before a view
        // holder is fetched by position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.effect_group_recycle_view);
        // Row 0 is the header; row 2 is the second effect (3D rotate, id 1).
        TextView use = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.group_effect_item_use);
        use.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen effect read back from the shared manager equals the row's id 1.
        assertEquals(1, EqualizerManager.getInstance().getConfig().getEffect());
        assertTrue(EqualizerManager.getInstance().isEnabled());
        assertEquals(activity.getString(R.string.in_use), use.getText().toString());

        use.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second tap the manager reports -1 and the label is no longer selected.
        assertEquals(-1, EqualizerManager.getInstance().getConfig().getEffect());
        assertFalse(use.isSelected());
    }
}
