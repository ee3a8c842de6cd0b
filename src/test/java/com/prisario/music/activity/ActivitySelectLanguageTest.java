/*
 * Checks the language picker end to end: pick Spanish, confirm, then verify the stored preference,
 * LanguageManager's locale and the texts of two screens built afterwards. The list is measured and
 * laid out by hand at 1080 by 4000 pixels because Robolectric runs no real layout pass here, and
 * without it findViewHolderForAdapterPosition would find no row to click.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;
import language.LanguageManager;
import language.LanguageUtil;

import static org.robolectric.Shadows.shadowOf;

/** Picking a language and confirming stores it, and screens opened afterwards show its texts. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectLanguageTest {

    @Test
    public void choosingSpanishShowsTheTextsInSpanish() {
        ActivitySelectLanguage screen = Robolectric.buildActivity(ActivitySelectLanguage.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_language);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Follow system, English and Spanish: the languages the app has texts for.
        assertEquals(3, list.getAdapter().getItemCount());
        // The row is chosen by the position of Spanish in getSupportedLocales, so the test relies
        // on that list matching the adapter's order.
        int spanish = LanguageUtil.getSupportedLocales().indexOf(new Locale("es"));
        list.findViewHolderForAdapterPosition(spanish).itemView.findViewById(R.id.title).performClick();
        screen.findViewById(R.id.btn_start).performClick();
        // Drains the main looper so work posted by the confirm button runs before the result code
        // and preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("es", MusicPreferences.getInstance().getLocalLanguage());
        assertEquals(new Locale("es"), LanguageManager.getLocale());
        // A screen built after the choice must start with a Spanish configuration and show the
        // Spanish toolbar title.
        ActivitySelectLanguage next = Robolectric.buildActivity(ActivitySelectLanguage.class).setup().get();
        assertEquals("es", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Seleccionar idioma", ((Toolbar) next.findViewById(R.id.toolbar)).getTitle().toString());
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // Screens.findText searches the settings row for the language option for the Spanish
        // label.
        assertNotNull(Screens.findText(settings.findViewById(R.id.preference_select_language), "Idioma"));
    }
}
