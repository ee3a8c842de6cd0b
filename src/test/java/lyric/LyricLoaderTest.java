/*
 * Checks that LyricLoader finds a song's .lrc beside its audio file, and that setLyric switches
 * the song to a chosen file and reloads the view. The loader reports states through a callback run
 * on the main looper, so waitFor keeps idling that looper until enough states have arrived.
 */
package lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A song's lyric is the .lrc next to its audio file until another file is chosen for it. */
@RunWith(RobolectricTestRunner.class)
public class LyricLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls at most 250 times, 20 ms apart, or about 5 s, and returns without failing on timeout;
     * the state assertions then catch it.
     */
    private static void waitFor(List<Integer> states, int count) throws InterruptedException {
        for (int i = 0; i < 250 && states.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void findsTheLrcNextToTheSongThenTheChosenOne() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        File audio = folder.newFile("My Song.mp3");
        Files.write(new File(folder.getRoot(), "My Song.lrc").toPath(),
                "[ti:My Song]\n[00:01.00]first line\n[00:05.50]second line\n".getBytes(StandardCharsets.UTF_8));
        File chosen = folder.newFile("other.lrc");
        Files.write(chosen.toPath(), "[00:02.00]chosen line\n".getBytes(StandardCharsets.UTF_8));
        Music music = new Music(7);
        music.setTitle("My Song");
        // The display name holds the audio path, and the expected lyric is My Song.lrc in the same
        // folder.
        music.setDisplayName(audio.getAbsolutePath());
        LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
        List<Integer> states = new ArrayList<>();

        LyricLoader.loadLyric(view, music, states::add);
        waitFor(states, 2);

        // One load reports state 1 and then state 0.
        assertEquals(List.of(1, 0), states);
        assertTrue(view.hasLyric());
        // The [ti:] tag yields no line, so two timed lines remain; [00:05.50] is 5 s and 50
        // hundredths, or 5500 ms.
        assertEquals(2, view.getRenderer().getLyricData().size());
        assertEquals("second line", view.getRenderer().getLyricData().getLine(1).getText());
        assertEquals(5500L, view.getRenderer().getLyricData().getLine(1).getTime());

        // Choosing another file reloads the view showing the song.
        LyricLoader.setLyric(music, chosen.getAbsolutePath());
        waitFor(states, 4);
        // The reload adds its own 1 and 0 after the first pair.
        assertEquals(List.of(1, 0, 1, 0), states);
        assertEquals("chosen line", view.getRenderer().getLyricData().getLine(0).getText());
    }
}
