/*
 * Drives the theme gallery ActivityTheme and its preview ActivityThemeSelect against a
 * ThemeServerStandIn that serves files from a temporary folder shared by the whole class.
 * allThemes waits until the pager has pages, then measures and lays out the first page's grid so
 * its rows exist to click. idleUntil pumps the main looper and sleeps 50 ms per round for at most
 * 100 rounds (about 5 s), and returns quietly when time runs out so the assertions that follow
 * report the failure. The tests cover applying a shipped theme, the check mark, downloading a
 * server theme, a changed server catalogue and a cropped picture of the user's own.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.lb.library.AppManager;

import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import app.download.ThemeDownloader;
import cache.FileCache;
import app.theme.PictureColorTheme;
import theme.ThemeServerStandIn;
import app.theme.ThemeManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The theme gallery: its catalogue from the server, a tap on a theme opens its preview, "Use" applies and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityThemeTest {
    /**
     * Static so one server serves every test; the catalogue test stops it and replaces it with a
     * new instance over the same folder.
     */
    private static ThemeServerStandIn server;
    /**
     * Whatever sits in this folder is what the server serves; the catalogue test adds files here
     * and deletes them again.
     */
    private static File folder;

    /** The catalogue server stand-in serves bg_101.jpg, the one theme of the list to download. */
    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("themes").toFile();
        // The decoded bytes are saved as bg_101.jpg, the picture the download test fetches from
        // the server.
        Files.write(new File(folder, "bg_101.jpg").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        server = new ThemeServerStandIn(folder);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static RecyclerView allThemes(ActivityTheme gallery) throws InterruptedException {
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        // Waits for both adapter pages and a child view, because the catalogue loads
        // asynchronously.
        idleUntil(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        // measure(0, 0) passes UNSPECIFIED specs; the layout then gives the grid 1080 × 4000 px so
        // enough rows bind to be found by position.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so a condition that already holds costs no
        // waiting.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void choosingAThemeAppliesAndPersistsIt() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        ActivityTheme gallery = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        RecyclerView grid = allThemes(gallery);
        // "All": the add tile, then bg_022 (in use), then bg_023.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.theme_image).performClick();
        // The tap only records an Intent for ActivityThemeSelect; the preview is built from it by
        // hand.
        Intent select = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ActivityThemeSelect.class.getName(), select.getComponent().getClassName());

        ActivityThemeSelect preview = Robolectric.buildActivity(ActivityThemeSelect.class, select).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.use_theme).performClick();
        // Use finishes the preview after applying the theme, so the test waits for finishing
        // before reading the manager.
        idleUntil(preview::isFinishing);

        PictureColorTheme applied = (PictureColorTheme) ThemeManager.getInstance().getCurrentSkin();
        assertEquals("skin/res/bg_023.webp", applied.getPicturePath());
        // The applied theme must carry a loaded bitmap, not only a recorded path.
        assertNotNull(applied.getBitmap());
        // A fresh manager reads the choice back from the preferences.
        assertEquals("skin/res/bg_023.webp", ((PictureColorTheme) new ThemeManager().getCurrentSkin()).getPicturePath());
    }

    @Test
    public void theThemeInUseShowsTheCheckMark() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        ActivityTheme gallery = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        RecyclerView grid = allThemes(gallery);
        // Each adapter item is compared by equals with SkinManager's current skin; position 0, the
        // add tile, is skipped.
        app.adapter.ThemeAdapter themes = (app.adapter.ThemeAdapter) grid.getAdapter();
        Object inUse = skin.SkinManager.getInstance().getCurrentSkin();
        int checked = 0;
        for (int i = 1; i < themes.getItemCount(); i++) {
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(i);
            // Rows not bound after the layout are skipped, but among the bound rows exactly one
            // must show the mark.
            if (row != null) {
                boolean shown = row.itemView.findViewById(R.id.theme_check).getVisibility() == android.view.View.VISIBLE;
                assertEquals(inUse.equals(themes.getItem(i)), shown);
                checked += shown ? 1 : 0;
            }
        }
        assertEquals(1, checked);
    }

    @Test
    public void aServerThemeIsDownloadedBeforeItCanBeUsed() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        ActivityTheme gallery = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        // "All": add tile, bg_022, bg_023, bg_011, bg_012, then bg_101 from the server.
        allThemes(gallery).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.theme_image).performClick();
        ActivityThemeSelect preview = Robolectric.buildActivity(ActivityThemeSelect.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewFlipper flipper = preview.findViewById(R.id.view_flipper);
        // The preview starts on flipper child 2 with download state 0 for the URL; after the tap
        // the test waits for child 0 and then expects state 3.
        assertEquals(2, flipper.getDisplayedChild());
        // The URL is the server base plus the file name, and it also becomes the applied theme's
        // picture path.
        String url = server.getBaseUrl() + "bg_101.jpg";
        assertEquals(0, ThemeDownloader.getState(url));

        preview.findViewById(R.id.download_text_view).performClick();
        idleUntil(() -> flipper.getDisplayedChild() == 0);
        assertEquals(3, ThemeDownloader.getState(url));
        preview.findViewById(R.id.use_theme).performClick();
        idleUntil(preview::isFinishing);
        assertEquals(url, ((PictureColorTheme) ThemeManager.getInstance().getCurrentSkin()).getPicturePath());
    }

    /**
     * Waits until the tab layout has at least one tab, then returns the tab titles in display
     * order.
     */
    private static List<String> tabs(ActivityTheme gallery) throws InterruptedException {
        TabLayout tabLayout = gallery.findViewById(R.id.tab_layout);
        idleUntil(() -> tabLayout.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void aNewerListOnTheServerShowsItsThemeAndAStoppedServerLeavesTheShippedList() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // Each gallery below stands for a new start of the app: the catalogue is kept per process.
        FileCache catalogue = new FileCache(538);
        // With the server stopped and the cached catalogue entry reset by put(null), the gallery
        // must fall back to the four shipped groups.
        server.stop();
        catalogue.put(null);
        assertEquals(Arrays.asList("All", "Natural", "Space", "Colors"), tabs(Robolectric.buildActivity(ActivityTheme.class).setup().get()));

        // A version file reading 2 and a one-group list are written; a new server serves them, and
        // the cache entry is reset again so the next gallery does not reuse the earlier result.
        Files.write(new File(folder, "themes_list_version.json").toPath(), "{\"version\":2}".getBytes());
        Files.write(new File(folder, "themes_list.xml").toPath(), ("<themes><group name=\"Winter\">"
                + "<picture name=\"bg_101.jpg\" themeColor=\"#FF8C57FF\"/></group></themes>").getBytes());
        server = new ThemeServerStandIn(folder);
        catalogue.put(null);
        try {
            assertEquals(Arrays.asList("All", "Winter"), tabs(Robolectric.buildActivity(ActivityTheme.class).setup().get()));
        } finally {
            // The catalogue files and the cache entry are removed even when the assertion fails,
            // so the shared folder again serves only bg_101.jpg to the other tests.
            new File(folder, "themes_list_version.json").delete();
            new File(folder, "themes_list.xml").delete();
            catalogue.put(null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedAndCroppedPictureBecomesTheTheme() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        // The NATIVE graphics mode on this test gives real pixel encoding and decoding, which the
        // aspect-ratio check relies on.
        File picture = File.createTempFile("picked", ".png");
        // A 400 × 1200 single-colour bitmap (ratio 1:3) saved as PNG becomes the picked file.
        Bitmap bitmap = Bitmap.createBitmap(400, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityTheme gallery = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        // The add tile starts the picture pick; the picked picture goes to the crop screen.
        allThemes(gallery).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the pick result back to the gallery with the file's Uri; the idle lets the gallery
        // start the crop screen for it.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // visible() attaches the crop screen's window so its views are laid out and can be
        // clicked.
        Activity cropScreen = Robolectric.buildActivity(com.prisario.crop.CropActivity.class, crop).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm control is reached purely by view positions in the crop layout: content, its
        // first child, that child's second child as the bar, then the bar's second child.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        bar.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop screen's result Intent is delivered to the gallery as the result of the crop
        // request; ImageCrop.getOutput reads the saved file's path from that same Intent.
        shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        String path = com.prisario.crop.ImageCrop.getOutput(shadowOf(cropScreen).getResultIntent()).getPath();
        // The theme is applied asynchronously, so the test waits until the current skin's picture
        // path equals the crop output.
        idleUntil(() -> path.equals(((PictureColorTheme) ThemeManager.getInstance().getCurrentSkin()).getPicturePath()));

        assertEquals(path, ((PictureColorTheme) ThemeManager.getInstance().getCurrentSkin()).getPicturePath());
        // The crop has the screen's shape and is kept among the custom pictures.
        Bitmap cropped = BitmapFactory.decodeFile(path);
        android.util.DisplayMetrics screen = gallery.getResources().getDisplayMetrics();
        // The ratios must agree within 0.02: a 1080 × 1920 screen gives 0.5625, so the crop must
        // lie between 0.5425 and 0.5825, while the 1:3 source was 0.333.
        assertEquals(screen.widthPixels / (float) screen.heightPixels, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        // The new crop must be first in the custom pictures.
        assertEquals(path, ((PictureColorTheme) ThemeManager.getInstance().getCustomPictures().get(0)).getPicturePath());
    }
}
