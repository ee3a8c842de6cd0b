package app.dialog.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import preference.Preferences;

/** Settings written through MusicPreferences are in its store for any later reader. */
@RunWith(RobolectricTestRunner.class)
public class MusicPreferencesTest {

    @Test
    public void settingsAreKeptForANewInstance() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        prefs.setLoopMode(3);
        prefs.setLocalLanguage("de");
        prefs.setRescanPending(true);
        prefs.resetSort(-1);

        // A fresh wrapper over the same file, as after a restart.
        Preferences reopened = new Preferences("music_preference");
        assertEquals(3, reopened.getInt("preference_loop_mode", 1));
        assertEquals("de", reopened.getString("preference_local_language", ""));
        assertEquals(true, reopened.getBoolean("preference_rescan_pending", false));
        assertFalse(reopened.contains("preference_sort_reverse_-1"));
    }
}
