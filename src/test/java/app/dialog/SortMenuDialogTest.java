/*
 * Inserts three songs on albums Beta, Alpha and Gamma, and first checks that MusicDataManager
 * lists the albums ascending by name. It then opens SortMenuDialog for albums over a bare
 * BaseActivity and clicks the entry whose text is the reverse-title string. Finally it checks the
 * album order again and the two values written to the "music_preference" shared preferences. The
 * entry is located by its displayed string, so the test does not rely on the menu's view ids.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Album list -> sort menu -> "title Z-A": the albums come back in reverse order, and it is kept. */
@RunWith(RobolectricTestRunner.class)
public class SortMenuDialogTest {
    /**
     * Host activity with layout id 0 and an empty initView: it supplies a BaseActivity and its
     * fragment manager for the dialog, with nothing else on screen.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initView(View rootView, Bundle savedInstanceState) {
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null.
     * contentEquals compares against the CharSequence, so styled text matches too.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Album names in the order MusicDataManager returns them, which is what the sort setting
     * affects.
     */
    private static List<String> albums() {
        List<String> names = new ArrayList<>();
        for (MusicSet set : MusicDataManager.getInstance().getMusicSets(MusicSet.ALBUM)) {
            names.add(set.getName());
        }
        return names;
    }

    @Test
    public void reverseTitleSortReordersAlbumsAndPersists() {
        Context app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        for (String album : new String[]{"Beta", "Alpha", "Gamma"}) {
            Music music = new Music();
            music.setTitle(album + " song");
            music.setAlbum(album);
            music.setArtist("Someone");
            music.setDisplayName("/sdcard/Music/" + album + ".mp3");
            MusicDataManager.getInstance().insertMusic(music);
        }
        // Inserted as Beta, Alpha, Gamma, they come back ascending before any sort is chosen.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), albums());

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        SortMenuDialog dialog = SortMenuDialog.newInstance(MusicSet.ALBUM);
        dialog.show(screen.getSupportFragmentManager(), null);
        // Drains pending main-looper work so the dialog's show transaction runs and getView is not
        // null.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View title = findText(dialog.getView(), app.getString(R.string.sort_title_reverse));
        ((View) title.getParent()).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Gamma", "Beta", "Alpha"), albums());
        // The choice is kept as two settings: pref_album_sort_reverse true and
        // pref_album_sort_style "album".
        assertTrue(app.getSharedPreferences("music_preference", Context.MODE_PRIVATE)
                .getBoolean("pref_album_sort_reverse", false));
        assertEquals("album", app.getSharedPreferences("music_preference", Context.MODE_PRIVATE)
                .getString("pref_album_sort_style", null));
    }
}
