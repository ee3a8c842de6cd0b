/*
 * Checks the launcher against songs set up in a temporary Music folder: how successive back
 * presses unwind it, and how the library order and page effect chosen in ActivitySetting reach the
 * main screen. Settings are changed in a separate settings activity and then read by a launcher.
 * Two helpers reach views the tests cannot address by id: find walks a view tree for a type, and
 * dragCallback takes the callback out of a list's ItemTouchHelper so a drag can be made without
 * touch events.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.LibraryOrderDialog;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's back order, and the library tab order and page effect chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void songs() throws Exception {
        // Each test starts from a fresh temporary root set up by Screens.songs with a Music
        // subfolder and the single title Alpha.
        Screens.songs(tmp.getRoot(), tmp.newFolder("Music"), "Alpha");
    }

    @Test
    public void backClosesPanelThenDrawerThenLeaves() throws Exception {
        Activity main = Screens.launch();
        SlidingUpPanelLayout panel = main.findViewById(R.id.main_sliding_up_panel);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Both the panel and the drawer are opened before the first back, so the order in which
        // back closes them can be checked.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        ((MainActivity) main).openDrawer();
        Screens.frames(main);

        // First back collapses only the panel; the drawer stays open.
        main.onBackPressed();
        Screens.frames(main);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Second back closes the drawer but must not finish the activity; only the third back
        // leaves.
        main.onBackPressed();
        Screens.frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabOrderAndVisibilityFromSettingsShowOnTheNextStart() throws Exception {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Opens the library order dialog; the idle lets the dialog fragment be added and shown.
        settings.findViewById(R.id.preference_library_order).performClick();
        Screens.idle(3);
        DialogFragment dialog = null;
        // Takes the last LibraryOrderDialog among the settings' fragments; dialog stays null if
        // none was added.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof LibraryOrderDialog) {
                dialog = (DialogFragment) f;
            }
        }
        // The rows list is the first RecyclerView a depth-first walk of the dialog's window meets.
        RecyclerView rows = find(dialog.getDialog().getWindow().getDecorView(), RecyclerView.class);
        // Albums off; Folders dragged above Artists; OK.
        ((CheckBox) rows.findViewHolderForAdapterPosition(1).itemView).performClick();
        // onMove is called on the drag callback directly, with row 3 as source and row 2 as
        // target, moving Folders up one place without a touch gesture.
        dragCallback(rows).onMove(rows, rows.findViewHolderForAdapterPosition(3), rows.findViewHolderForAdapterPosition(2));
        Screens.findText(dialog.getDialog().getWindow().getDecorView(), settings.getString(android.R.string.ok)).performClick();
        Screens.idle(3);

        // A new launcher is built after OK, since the order is checked on the next start.
        Activity main = Screens.launch();
        Screens.idle(10);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // Tracks stays first, Albums is gone and Folders now precedes Artists; Playlists and
        // Genres keep their order.
        assertEquals(Arrays.asList("TRACKS", "FOLDERS", "ARTISTS", "PLAYLISTS", "GENRES"), titles);
    }

    @Test
    public void pageEffectChosenInSettingsTurnsTheTabPages() throws Exception {
        Activity main = Screens.launch();
        Screens.idle(10);
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_page_effect).performClick();
        Screens.idle(3);
        // Chooses Cube in from the newest dialog and confirms; the launcher, already running, must
        // pick the change up without a restart.
        MenuTaps.inDialog(settings, "Cube in");
        MenuTaps.dialog(settings).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Screens.idle(3);

        // Half way to the next tab the current page has turned 45 degrees inwards on its right edge.
        ViewPager2 pager = main.findViewById(R.id.pager);
        // A fake drag moves the pager without touch events; minus half the width moves halfway
        // toward the next page.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // The cast relies on ViewPager2's first child being its inner RecyclerView, whose layout
        // manager holds the view of the current item.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        assertEquals(45f, page.getRotationY(), 1f);
        assertEquals(page.getWidth(), page.getPivotX(), 0f);
        // Ends the fake drag so the pager settles; nothing is asserted after it.
        pager.endFakeDrag();
    }

    /**
     * Depth-first, pre-order search: the view itself is checked before its children, children go
     * in index order, and the first match is returned; null when no view of the type exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * ItemTouchHelper attaches itself to a RecyclerView as an item decoration, so the decorations
     * are scanned for it and its callback is read from the private field mCallback by reflection;
     * fails with AssertionError when no helper is attached.
     */
    static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper on the list");
    }
}
