/*
 * Follows the cover menu's online search through to a saved cover. A bare host activity shows
 * ArtworkDialog; its search row starts ActivityArtworkSearch for a result, and the test checks the
 * address its web view loaded. A local HTTP server then serves a PNG whose address is set as the
 * web view's hit-test result, so calling the long-click listener opens the download preview. The
 * preview's save button starts the crop screen for a result. The crop's OK result is fed back into
 * the search screen, which writes the cover file and finishes.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lb.library.AppManager;
import com.lb.library.web.SimpleWebView;
import com.prisario.crop.CropActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.base.MenuItems.MenuItem2;
import app.dialog.ArtworkDialog;
import app.dialog.ArtworkDownloadDialog;
import data.AsyncRunner;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** Cover menu, "Search online": the search page's address, then a long-pressed picture becomes the cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityArtworkSearchTest {
    /**
     * Minimal BaseActivity host for the menu fragment; it returns 0 as its layout id and does
     * nothing in initView.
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


    private static void idle() throws InterruptedException {
        // Runs every ready main-looper task, then sleeps 20 ms so other threads can post their
        // results.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Depth-first search for the row whose tag is a MenuItem2 with the given id. Menu items are
     * identified by their title string resource, so that resource is what selects a row.
     */
    private static View findRow(View view, int titleRes) {
        if (view.getTag() instanceof MenuItem2 && ((MenuItem2) view.getTag()).getId() == titleRes) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = findRow(((ViewGroup) view).getChildAt(i), titleRes);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void searchPictureBecomesSongCover() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Music music = new Music();
        music.setMusicId(7);
        music.setTitle("Hey Jude");
        // The ampersand in the artist name checks that the keyword is encoded, since a raw & would
        // split the query.
        music.setArtist("A&B");
        ArtworkRequest request = ArtworkRequest.ofMusic(music);
        ArtworkDialog menu = ArtworkDialog.newInstance(request);
        menu.show(screen.getSupportFragmentManager(), null);
        // Idling lets the dialog's fragment transaction commit, so menu.getView() is not null.
        idle();
        findRow(menu.getView(), R.string.artwork_search_online).performClick();

        ShadowActivity.IntentForResult started = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // The request code tells the host which result it is getting back; REQUEST_SEARCH is
        // checked here and REQUEST_CROP later.
        assertEquals(ArtworkDialog.REQUEST_SEARCH, started.requestCode);
        ActivityArtworkSearch search = Robolectric.buildActivity(ActivityArtworkSearch.class, started.intent).setup().get();
        SimpleWebView web = search.findViewById(R.id.album_web_view);
        ShadowWebView shadowWeb = Shadows.shadowOf(web.getWebView());
        // Google's image search for "title artist", the keyword encoded.
        assertEquals("https://www.google.com/search?&source=lnms&tbm=isch&q=Hey%20Jude%20A%26B", shadowWeb.getLastLoadedUrl());

        // A long press on a picture of the page opens its preview; the picture is served on this machine.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 makes the system pick a free port, which is read back below to build the URL; the
        // server binds only to the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The body length is sent in the headers first; the whole PNG is then written at once
            // and the exchange is closed to end the response.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
        // The hit-test result reports an image at this URL under the press, and the long-press
        // handling reads it from there.
        shadowWeb.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // WebView hands long presses to its engine, which calls the view's listener; the engine is absent here.
        View.OnLongClickListener press = Shadows.shadowOf(web.getWebView()).getOnLongClickListener();
        // True means the listener consumed the press.
        assertTrue(press.onLongClick(web.getWebView()));
        idle();
        // Index 0 assumes the preview is the only fragment attached to the search screen.
        Fragment preview = search.getSupportFragmentManager().getFragments().get(0);
        assertTrue(preview instanceof ArtworkDownloadDialog);
        View save = preview.getView().findViewById(R.id.artwork_save);
        // Polls up to 300 passes, about 6 s of sleep, until the preview enables its save button.
        for (int i = 0; i < 300 && !save.isEnabled(); i++) {
            idle();
        }
        assertTrue(save.isEnabled());

        // "Set as cover" writes the picture and opens the square crop on it.
        save.performClick();
        ShadowActivity.IntentForResult crop = null;
        // The crop screen is started after the picture is written, so its start request is polled
        // for as well.
        for (int i = 0; i < 300 && crop == null; i++) {
            idle();
            crop = Shadows.shadowOf(search).getNextStartedActivityForResult();
        }
        assertNotNull(crop);
        assertEquals(ArtworkDialog.REQUEST_CROP, crop.requestCode);
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // The crop screen's OK button has no id to look it up by, so it is reached by position:
        // the content's first child, its second child, and then that child's second child.
        ViewGroup bar = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        Button ok = (Button) ((ViewGroup) bar.getChildAt(1)).getChildAt(1);
        ok.performClick();
        Intent result = Shadows.shadowOf(cropScreen).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cropScreen).getResultCode());

        // The crop's result keeps the picture as the song's cover and closes the search screen.
        File cover = request.getArtworkFile(search);
        // The cover must not exist yet, so a file present later can only come from handling the
        // crop result.
        assertFalse(cover.exists());
        // Delivers the crop's OK result and intent to the search screen as its activity result.
        Shadows.shadowOf(search).receiveResult(crop.intent, Activity.RESULT_OK, result);
        CountDownLatch latch = new CountDownLatch(1);
        // Waits up to 10 s for a task queued on AsyncRunner after the result was delivered; the
        // file check below relies on the cover write having finished by then.
        AsyncRunner.execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertTrue(cover.exists());
        assertTrue(search.isFinishing());
        server.stop(0);
    }
}
