package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chosen skin's colours reach views tagged with a skin key, and the choice persists.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerSkinTest {

    @Test
    public void chosenSkinReachesTaggedViewsAndPersists() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeManager manager = ThemeManager.getInstance();
        GradientColorTheme white = new GradientColorTheme();
        white.setStartColor(0xffffffff);
        white.setEndColor(0xffffffff);
        white.setThemeColor(0xff3d5afe);
        white.setPresetColor(0xff3d5afe);
        manager.changeSkin(white, true, false);

        LinearLayout root = new LinearLayout(context);
        TextView accent = new TextView(context);
        accent.setTag("themeColor");
        TextView item = new TextView(context);
        item.setTag("itemTextColor");
        root.addView(accent);
        root.addView(item);
        manager.applySkin(root);

        assertEquals(0xff3d5afe, accent.getCurrentTextColor());
        // a white gradient is a "dark content" skin: item text is drawn dark
        assertEquals(white.getTextColor(), item.getCurrentTextColor());
        assertTrue(white.isDark());

        // a new manager reads the stored skin back from the preferences
        PictureColorTheme stored = new ThemeManager().loadSkin();
        assertTrue(stored instanceof GradientColorTheme);
        assertEquals(0xffffffff, ((GradientColorTheme) stored).getStartColor());
        assertEquals(0xff3d5afe, stored.getThemeColor());
    }

    @Test
    public void deletingAnEarlierPictureKeepsTheGradientInUse() {
        ThemeManager manager = ThemeManager.getInstance();
        PictureColorTheme picture = manager.createPictureTheme("/sdcard/Pictures/mine.jpg");
        manager.changeSkin(picture, true, false);
        GradientColorTheme blue = new GradientColorTheme();
        blue.setStartColor(0xff3c86b5);
        blue.setEndColor(0xff104169);
        blue.setThemeColor(0xff6fe3f1);
        blue.setPresetColor(0xff6fe3f1);
        manager.changeSkin(blue, true, false);

        // the picture no longer in use is deleted: nothing new is to be applied
        assertNull(manager.deletePicture(picture));
        PictureColorTheme stored = new ThemeManager().loadSkin();
        assertTrue(stored instanceof GradientColorTheme);
        assertEquals(0xff3c86b5, ((GradientColorTheme) stored).getStartColor());
        assertEquals(0xff6fe3f1, stored.getThemeColor());
    }
}
