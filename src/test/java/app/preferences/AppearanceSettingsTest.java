/*
 * Builds ActivitySetting and works its appearance rows. The dark-mode row switches ThemeManager's
 * current skin to a NightTheme and back to the type used before. The page-effect dialog stores the
 * chosen index in MusicPreferences, and the accent-colour dialog applies and stores a preset
 * colour. ThemeManager's singleton is cleared by reflection around each test, and stored values
 * are read through a new Preferences over DefaultPreferenceProvider. Dialog rows are reached by
 * laying out the dialog's RecyclerView at a fixed size.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.activity.ActivitySetting;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.dialog.AccentColorDialog;
import app.dialog.PageEffectDialog;
import app.dialog.builder.MusicPreferences;
import app.theme.NightTheme;
import app.theme.ThemeManager;
import preference.DefaultPreferenceProvider;
import preference.Preferences;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The appearance rows of the settings screen: night mode, page switch effect and accent colour. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceSettingsTest {

    /** The theme manager keeps the skin of a test: each starts from the stored default. */
    @Before
    @After
    public void freshThemes() throws Exception {
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so null is passed as the target object; the next getInstance call
        // has no kept manager to return.
        instance.set(null, null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms looper time plus 20 ms real sleep. It returns quietly on
        // timeout, so the caller's assertion is what reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
    }

    /** The theme manager's own store. */
    private static Preferences stored() {
        return new Preferences(new DefaultPreferenceProvider());
    }

    private static ActivitySetting settings() {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ActivitySetting.class).setup().get();
    }

    private static <T extends DialogFragment> View dialog(ActivitySetting activity, Class<T> type) {
        // A short idle runs the pending show transaction so the dialog fragment is in
        // getFragments. If no fragment of the type is found, an AssertionError names it.
        idle(10);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(View dialog, int id, int position) {
        RecyclerView list = findRecycler(dialog);
        // Measuring and laying out at 1000 × 3000 px makes the list bind its rows. Any position
        // asked for must fit inside 3000 px, or findViewHolderForAdapterPosition returns null and
        // the lookup fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // id 0 asks for the whole row view rather than one view inside it.
        return id == 0 ? item : item.findViewById(id);
    }

    @Test
    public void darkModeRowTurnsNightModeOnAndOff() throws Exception {
        ActivitySetting activity = settings();
        View darkMode = activity.findViewById(R.id.preference_dark_mode);
        darkMode.performClick();
        idleUntil(() -> ThemeManager.getInstance().getCurrentSkin() instanceof NightTheme);
        assertTrue(ThemeManager.getInstance().getCurrentSkin() instanceof NightTheme);
        assertTrue(darkMode.isSelected());
        // After the switch the stored theme type is 99, not the default 2 passed to getInt.
        assertEquals(99, stored().getInt("key_theme_type", 2));

        darkMode.performClick();
        idleUntil(() -> !(ThemeManager.getInstance().getCurrentSkin() instanceof NightTheme));
        // Back to the picture theme used before.
        assertEquals(2, ThemeManager.getInstance().getCurrentSkin().getType());
        assertFalse(darkMode.isSelected());
    }

    @Test
    public void pageEffectAndAccentColourChosenInTheirDialogsAreKept() {
        ActivitySetting activity = settings();
        activity.findViewById(R.id.preference_page_effect).performClick();
        View pageEffects = dialog(activity, PageEffectDialog.class);
        // Selecting position 3 only takes effect once OK is pressed, and 3 is what gets stored.
        row(pageEffects, 0, 3).performClick();
        pageEffects.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(3, MusicPreferences.getInstance().getPageEffectIndex());

        // 600 ms lets the page-effect dialog finish closing before the colour dialog is opened.
        idle(600);
        activity.findViewById(R.id.preference_accent_color).performClick();
        View colours = dialog(activity, AccentColorDialog.class);
        // The tick is on the current colour (preset 1, the default yellow) only.
        assertEquals(View.VISIBLE, row(colours, R.id.accent_color_select, 1).getVisibility());
        assertEquals(View.INVISIBLE, row(colours, R.id.accent_color_select, 13).getVisibility());
        // Clicking preset 13's image applies the colour with no OK press: both the current skin
        // and the stored key_theme_color must equal presetColors[13].
        row(colours, R.id.accent_color_image, 13).performClick();
        assertEquals(ThemeManager.presetColors[13], ThemeManager.getInstance().getCurrentSkin().getThemeColor());
        assertEquals(ThemeManager.presetColors[13], stored().getInt("key_theme_color", 0));
    }

    /**
     * Depth-first search that returns the first RecyclerView in the tree, or null if there is
     * none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
