/*
 * Opens the album picture screen with an AlbumData handed over through ArgsStore and no active
 * network. It checks the search link in the description and the failure message shown when the
 * search cannot run. It then puts an adapter holding one local PNG into the grid and taps it. The
 * screen should finish and the picture should be written to the request's artwork file, which a
 * polling loop waits for.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.util.ArgsStore;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The album picture grid: its search link, the offline message, and a tapped picture kept as the cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAlbumGetterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void idle() throws InterruptedException {
        // Runs every ready main-looper task, then sleeps 20 ms of real time so work on other
        // threads can post results for the next pass.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    @Test
    public void offlineSearchThenTappedPictureBecomesCover() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // Offline: the search asks no server.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Music music = new Music();
        music.setMusicId(9);
        music.setTitle("Hey Jude");
        music.setArtist("The Beatles");
        ArtworkRequest request = ArtworkRequest.ofMusic(music);
        // The data is put under the key before the activity is built, so it is in place when setup
        // runs.
        ArgsStore.put("AlbumData", new AlbumData(request));
        ActivityAlbumGetter getter = Robolectric.buildActivity(ActivityAlbumGetter.class).setup().get();

        Spanned description = (Spanned) ((TextView) getter.findViewById(R.id.album_getter_description)).getText();
        URLSpan link = description.getSpans(0, description.length(), URLSpan.class)[0];
        // The search term joins title and artist with a space, and each space is percent-encoded
        // as %20.
        assertEquals("https://itunes.apple.com/search?media=music&limit=50&term=Hey%20Jude%20The%20Beatles", link.getURL());
        TextView empty = getter.findViewById(R.id.empty_text);
        // Polls up to 200 times, about 4 s of sleep in all, until the offline search shows the
        // empty text.
        for (int i = 0; i < 200 && empty.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(getter.getString(R.string.album_search_failed), empty.getText().toString());

        // A result the search would list (a local picture here); tapping it keeps it as the song's cover.
        File picture = tmp.newFile("found.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The new adapter puts one file URI at position 0, which performItemClick then taps.
        getter.adapter = new AlbumAdapter(getter, Collections.singletonList("file://" + picture.getAbsolutePath()));
        getter.gridView.setAdapter(getter.adapter);
        getter.gridView.performItemClick(null, 0, 0);
        assertTrue(getter.isFinishing());
        File cover = request.getArtworkFile(app);
        // Up to 300 passes, about 6 s of sleep, for the cover file to appear.
        for (int i = 0; i < 300 && !cover.exists(); i++) {
            idle();
        }
        assertTrue(cover.exists());
    }
}
