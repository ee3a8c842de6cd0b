package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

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

/** Picking a language and confirming stores it, and screens opened afterwards use it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectLanguageTest {

    @Test
    public void choosingFrenchChangesTheAppLocale() {
        ActivitySelectLanguage screen = Robolectric.buildActivity(ActivitySelectLanguage.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_language);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int french = LanguageUtil.getSupportedLocales().indexOf(Locale.FRENCH);
        list.findViewHolderForAdapterPosition(french).itemView.findViewById(R.id.title).performClick();
        screen.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("fr", MusicPreferences.getInstance().getLocalLanguage());
        assertEquals(Locale.FRENCH, LanguageManager.getLocale());
        ActivitySelectLanguage next = Robolectric.buildActivity(ActivitySelectLanguage.class).setup().get();
        assertEquals("fr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
