/*
 * Robolectric tests drive the theme gallery, the picture-theme editor, the preview selector, the
 * quick skin picker and a custom picture's long-press menu. Each test then checks ThemeManager's
 * current skin, the stored preferences or the tick marks. Shared state sits in statics: the
 * ThemeManager instance and the FileCache VALUES map are cleared before and after each test. Theme
 * lists and skin changes complete later, so idleUntil runs the main looper and sleeps in real time
 * until a condition holds. dialogView reaches the content of a shown DialogFragment so its buttons
 * can be clicked.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.AppManager;
import com.prisario.music.view.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.SkinDialog;
import app.dialog.SkinMenuDialog;
import app.theme.PictureColorTheme;
import app.theme.ThemeManager;
import free.mediaplayer.mp3.audio.music.R;
import preference.DefaultPreferenceProvider;
import preference.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Theme screens: editing a picture theme, previewing in the selector, the skin picker, deleting a custom picture. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    @Before
    public void attach() {
        // Runs before each test: the application is attached to AppManager so the screens built
        // afterwards can use it.
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
    }

    /** The theme manager keeps the skin and the loaded catalogue of a test: each starts afresh. */
    @Before
    @After
    public void freshThemes() throws Exception {
        // Dropping the cached manager makes every test load the skin and the theme catalogue
        // again.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing the static cache map keeps cached theme data from one test out of the next.
        Field values = cache.FileCache.class.getDeclaredField("VALUES");
        values.setAccessible(true);
        ((java.util.Map<?, ?>) values.get(null)).clear();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop makes at most 150 rounds of 40 ms, about 6 s. It ends silently on timeout, and
        // the caller's assertions then report the failure.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping in real time lets work on background threads finish before the next round
            // of the looper.
            Thread.sleep(40);
        }
    }

    private static PictureColorTheme current() {
        // The cast assumes the current skin is a picture theme; any other skin throws
        // ClassCastException.
        return (PictureColorTheme) ThemeManager.getInstance().getCurrentSkin();
    }

    private static void layout(RecyclerView list) {
        // The list is measured and laid out at 1080 × 4000 px so the rows the tests inspect have
        // bound view holders. Without layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The "All" grid of the theme gallery. */
    private static RecyclerView allThemes(ActivityTheme gallery) throws InterruptedException {
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        // The test waits until the pager has pages and has added its first page view, and takes
        // child 0 as the "All" grid.
        idleUntil(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        layout(grid);
        return grid;
    }

    /** Drags a seek bar of the screen from its middle to its right end. */
    private static void dragToEnd(SeekBar seek) {
        // The bar is 800 px wide: the touch goes down at 400, its middle, and up at 800, its right
        // end, with no move events in between.
        seek.layout(0, 0, 800, 80);
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 40, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 800, 40, 0));
    }

    @Test
    public void editedMaskAndBlurAreSavedWithThePictureTheme() throws Exception {
        ActivityTheme gallery = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        allThemes(gallery);
        // The edit action of the toolbar (shown for a picture theme) opens the editor on the current theme.
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_edit).isVisible());
        // This runs the toolbar's handler for the edit item directly, without opening the menu.
        toolbar.getMenu().performIdentifierAction(R.id.menu_edit, 0);
        ActivityThemeEdit edit = Screens.next(gallery, ActivityThemeEdit.class);
        shadowOf(Looper.getMainLooper()).idle();

        dragToEnd(edit.findViewById(R.id.image_edit_alpha));
        dragToEnd(edit.findViewById(R.id.image_edit_blur));
        edit.findViewById(R.id.crop_image_save).performClick();
        assertTrue(edit.isFinishing());
        // Saving applies to the theme later, so the test waits until the current theme carries the
        // opaque black mask.
        idleUntil(() -> current().getMaskColor() == 0xff000000);

        // The picture is unchanged; only the mask and the blur were edited.
        assertEquals("skin/res/bg_022.webp", current().getPicturePath());
        assertEquals(0xff000000, current().getMaskColor());
        assertEquals(50, current().getSampleSize());
        // Kept for the next start.
        Preferences stored = new Preferences(new DefaultPreferenceProvider());
        // A new Preferences over the default provider reads what was stored, not the manager's
        // in-memory theme.
        assertEquals(0xff000000, stored.getInt("theme_overlay_color", 0));
        assertEquals(50, stored.getInt("theme_blur", 0));
    }

    @Test
    public void previewSwipedToTheNextThemeAppliesThatOne() throws Exception {
        ActivityTheme gallery = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        // "All": the add tile, then bg_022 (in use).
        allThemes(gallery).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.theme_image).performClick();
        ActivityThemeSelect preview = Screens.next(gallery, ActivityThemeSelect.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewFlipper flipper = preview.findViewById(R.id.view_flipper);
        // The theme in use says so ("using now").
        assertEquals(1, flipper.getDisplayedChild());

        com.prisario.music.view.viewpager.LoopViewPager pager = preview.findViewById(R.id.viewpager);
        // The pager moves to the next theme without a smooth scroll, so the change takes effect at
        // once.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Flipper child 0 is shown for a theme that is not in use; child 1 means "using now".
        assertEquals(0, flipper.getDisplayedChild());
        preview.findViewById(R.id.use_theme).performClick();
        // Applying the theme and closing the preview complete later, so the test waits for
        // finishing.
        idleUntil(preview::isFinishing);
        assertEquals("skin/res/bg_023.webp", current().getPicturePath());
    }

    @Test
    public void skinPickerTicksTheCurrentSkinAndAppliesThePickedOne() throws Exception {
        MainActivity activity = (MainActivity) Screens.launch();
        Screens.frames(activity);
        // Nothing in the program opens the quick skin picker: the test shows it.
        new SkinDialog().show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialogView(activity, SkinDialog.class).findViewById(R.id.recycler_view);
        // The dialog fills its list later, so the test waits for items before laying the list out.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        // bg_022 is in use: its tick only.
        assertEquals(View.VISIBLE, tick(list, 0));
        assertEquals(View.GONE, tick(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.theme_image).performClick();
        // A click on the tile applies the skin straight away, before OK is pressed.
        idleUntil(() -> "skin/res/bg_023.webp".equals(current().getPicturePath()));
        assertEquals("skin/res/bg_023.webp", current().getPicturePath());
        // The list is laid out again so the rebound rows show the moved tick.
        layout(list);
        assertEquals(View.GONE, tick(list, 0));
        assertEquals(View.VISIBLE, tick(list, 1));
        // OK closes the picker, and the picked skin stays applied.
        dialogView(activity, SkinDialog.class).findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("skin/res/bg_023.webp", current().getPicturePath());
    }

    @Test
    public void customPictureDeletedFromItsMenuLeavesTheGalleryAndTheDefaultReturns() throws Exception {
        File picture = File.createTempFile("custom", ".png");
        // A 40 × 80 px ARGB bitmap is written as a PNG to a temp file, for use as the custom
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A picture the user made a theme of earlier, in use.
        ThemeManager manager = ThemeManager.getInstance();
        PictureColorTheme custom = manager.createPictureTheme(picture.getAbsolutePath());
        List<PictureColorTheme> customs = new ArrayList<>();
        customs.add(custom);
        manager.saveCustomPictures(customs);
        // The custom picture is both saved as the only custom theme and applied, so the theme
        // being deleted is the one in use.
        manager.changeSkin(custom, true, false);

        ActivityTheme gallery = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        RecyclerView grid = allThemes(gallery);
        // The grid's size is taken before the delete, for comparison afterwards.
        int count = grid.getAdapter().getItemCount();
        // "All": the add tile, then the custom picture; a long press opens its menu.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.theme_image).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogView(gallery, SkinMenuDialog.class).findViewById(R.id.skin_delete).performClick();
        // Deleting the picture in use brings back bg_022, and that happens later, so the test
        // waits for it.
        idleUntil(() -> "skin/res/bg_022.webp".equals(current().getPicturePath()));

        assertEquals("skin/res/bg_022.webp", current().getPicturePath());
        assertTrue(manager.getCustomPictures().isEmpty());
        // Exactly one tile, the custom picture, has left the grid.
        assertEquals(count - 1, grid.getAdapter().getItemCount());
    }

    private static int tick(RecyclerView list, int position) {
        // This returns the visibility of the tick in the row at that position. The row must
        // already be laid out, otherwise the holder lookup returns null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.theme_check).getVisibility();
    }

    private static View dialogView(androidx.fragment.app.FragmentActivity activity, Class<?> type) {
        // The first fragment of the given type among the activity's support fragments is taken,
        // and its dialog window's decor view is returned. If none is found, an AssertionError
        // names the missing type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
