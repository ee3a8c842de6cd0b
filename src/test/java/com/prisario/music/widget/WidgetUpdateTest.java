/*
 * Checks that a placed 4x1 home-screen widget shows the title of the song now playing and switches
 * to the next song's title after playNext. Two 120 s songs are registered with ShadowMediaPlayer
 * and queued in AudioController. ShadowAppWidgetManager then creates the widget and keeps its
 * rendered view, whose widget_title text the helper title reads.
 */
package com.prisario.music.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A placed 4x1 widget shows the song that plays, and the next one after a skip. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {

    @After
    public void tearDown() {
        AudioController.getInstance().release();
        ShadowMediaPlayer.resetStaticState();
    }

    private static Music song(int id, String title) {
        String path = "/sdcard/Music/" + id + ".mp3";
        // Registering a 120 s media entry for the path lets ShadowMediaPlayer prepare the song;
        // the Music entry carries the same path as its display name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        Music music = new Music(id);
        music.setTitle(title);
        music.setArtist("Artist " + id);
        music.setDisplayName(path);
        music.setDuration(120_000);
        return music;
    }

    private static String title(ShadowAppWidgetManager widgets, int widgetId) {
        View view = widgets.getViewFor(widgetId);
        // Reads the text of the widget_title view in the view that the shadow manager holds for
        // this widget id.
        return ((TextView) view.findViewById(R.id.widget_title)).getText().toString();
    }

    @Test
    public void widgetShowsCurrentSong() {
        List<Music> list = new ArrayList<>();
        list.add(song(1, "First song"));
        list.add(song(2, "Second song"));
        AudioController controller = AudioController.getInstance();
        controller.playMusicList(list, 0);
        // Running the main looper settles the start of playback before the widget is placed, so
        // its first draw shows song 1.
        shadowOf(Looper.getMainLooper()).idle();

        // The launcher places the widget: the provider's onUpdate draws it.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = widgets.createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
        assertEquals("First song", title(widgets, widgetId));

        controller.playNext();
        // After playNext the looper runs the posted update that redraws the widget with the second
        // title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second song", title(widgets, widgetId));
    }
}
