/*
 * Manages the app's skin: it restores the current theme from preferences, writes it back on
 * change, and keeps the list of user-added picture backgrounds. Construction first migrates older
 * preference keys through ThemePrefs, so loadSkin only sees current keys. Type 1 is a gradient and
 * 99 is night mode; any other type is treated as a picture theme. theme_type_last remembers which
 * type to restore when night mode ends. Custom pictures are kept separately, in the "skinconfig"
 * preferences under "skin_uris", as paths joined by "&&".
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import cache.FileCache;

import com.lb.library.AppManager;
import com.lb.library.ListUtil;

import db.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.PlayerListener;

import loader.Task;
import loader.TaskListener;
import loader.TaskManager;

import preference.DefaultPreferenceProvider;
import preference.Preferences;

import skin.SkinAttributes;
import skin.SkinAwareItem;
import skin.SkinManager;

import theme.ThemeGroup;
import theme.ThemesConfigLoader;
import theme.ThemesVersionConfig;

import util.MainHandler;
import util.StringUtil;

public class ThemeManager extends SkinManager {
    private static ThemeManager instance;

    private final Preferences prefs = new Preferences(new DefaultPreferenceProvider());
    private final ThemeViewApplier themeSource = new ThemeViewApplier();

    /**
     * The app's skin manager, created on first use.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ThemeManager() {
        // Runs before any read of prefs, so legacy keys are already converted when loadSkin is
        // called.
        ThemePrefs.syncThemePrefs(prefs);
    }

    @Override
    public SkinAwareItem getSkinAwareItem() {
        return themeSource;
    }

    @Override
    public void onSkinChanged(SkinAttributes attributes) {
        // Each non-null player listener receives the new attributes before the controller's own
        // notifyThemeChanged runs.
        for (PlayerListener view : (List<PlayerListener>) AudioController.getInstance().getListeners()) {
            if (view != null) {
                view.onThemeChanged(attributes);
            }
        }
        AudioController.getInstance().notifyThemeChanged();
    }

    @Override
    protected void saveSkin(SkinAttributes attributes) {
        Map<String, Object> data = new HashMap<>();
        // Type 1 is cast to GradientColorTheme, and any type other than 1 or 99 is cast to
        // PictureColorTheme, so the reported type must match the concrete class.
        if (attributes.getType() == 1) {
            GradientColorTheme gradientColorTheme = (GradientColorTheme) attributes;
            data.put("gradient_top_color", gradientColorTheme.getStartColor());
            data.put("gradient_center_color", gradientColorTheme.getCenterColor());
            data.put("gradient_bottom_color", gradientColorTheme.getEndColor());
        } else if (attributes.getType() == 99) {
            // Saving the night theme records the type that was in use before it, unless that is
            // already 99, so leaving night mode can restore it. The gradient and picture keys are
            // left untouched.
            int type = prefs.getInt("key_theme_type", 1);
            if (type != 99) {
                data.put("theme_type_last", type);
            }
        } else {
            PictureColorTheme colorTheme = (PictureColorTheme) attributes;
            data.put("key_theme_url", colorTheme.getPicturePath());
            data.put("theme_blur", colorTheme.getSampleSize());
            data.put("theme_overlay_color", colorTheme.getMaskColor());
        }
        // Type and both colors are written in every case, in the same putAll as the type-specific
        // values.
        data.put("key_theme_type", attributes.getType());
        data.put("key_theme_color", attributes.getThemeColor());
        data.put("key_theme_preset_color", attributes.getPresetColor());
        prefs.putAll(data);
    }

    public void cancelLoadThemes(Context context) {
        // Uses the same key as loadThemes, so only the load started for this context is cancelled.
        TaskManager.getInstance().cancel("loadThemes_" + context.hashCode());
    }

    public PictureColorTheme createPictureTheme(String path) {
        PictureColorTheme colorTheme = new PictureColorTheme();
        colorTheme.setPicturePath(path);
        colorTheme.setThemeColor(0xffffda48);
        colorTheme.setPresetColor(0xffffda48);
        return colorTheme;
    }

    @Override
    public PictureColorTheme getDefaultSkin() {
        PictureColorTheme colorTheme = new PictureColorTheme();
        colorTheme.setPicturePath("skin/res/bg_022.webp");
        colorTheme.setSampleSize(0);
        colorTheme.setMaskColor(0x33000000);
        colorTheme.setThemeColor(0xffffda48);
        colorTheme.setPresetColor(0xffffda48);
        return colorTheme;
    }

    public void loadThemes(Context context, int mode, TaskListener listener) {
        // Mode 1 forces a refresh past the cache. The context-based key is what cancelLoadThemes
        // uses to find this task.
        Task command = new Task.Builder().setKey("loadThemes_" + context.hashCode()).setLoader(new ThemesConfigLoader(mode)).setConfig(new ThemesVersionConfig()).setCache(new FileCache(538)).setForceRefresh(mode == 1).setListener(listener).build();
        TaskManager.getInstance().execute(command);
    }



    @Override
    protected PictureColorTheme loadSkin() {
        PictureColorTheme colorTheme;
        // With no stored type, the default 2 selects the picture branch, whose defaults match
        // getDefaultSkin's path, blur and mask.
        int type = prefs.getInt("key_theme_type", 2);
        if (type == 99) {
            colorTheme = new NightTheme();
        } else if (type == 1) {
            GradientColorTheme gradientColorTheme = new GradientColorTheme();
            gradientColorTheme.setStartColor(prefs.getInt("gradient_top_color", 0));
            gradientColorTheme.setCenterColor(prefs.getInt("gradient_center_color", 0));
            gradientColorTheme.setEndColor(prefs.getInt("gradient_bottom_color", 0));
            gradientColorTheme.setMaskColor(prefs.getInt("gradient_overlay_color", 0));
            // Both leading colors at 0 means no gradient was stored. That case returns the default
            // skin directly, skipping the stored theme colors below.
            if (gradientColorTheme.getStartColor() == 0 && gradientColorTheme.getCenterColor() == 0) {
                return getDefaultSkin();
            }
            colorTheme = gradientColorTheme;
        } else {
            colorTheme = new PictureColorTheme();
            colorTheme.setPicturePath(prefs.getString("key_theme_url", "skin/res/bg_022.webp"));
            colorTheme.setSampleSize(prefs.getInt("theme_blur", 0));
            colorTheme.setMaskColor(prefs.getInt("theme_overlay_color", 0x33000000));
        }
        // Theme and preset colors apply to night, gradient and picture themes alike.
        colorTheme.setThemeColor(prefs.getInt("key_theme_color", 0xffffda48));
        colorTheme.setPresetColor(prefs.getInt("key_theme_preset_color", 0xffffda48));
        return colorTheme;
    }

    public List getCustomPictures() {
        List<PictureColorTheme> result = new ArrayList<>();
        Preferences configHelper = new Preferences("skinconfig");
        // Example: "/sdcard/a.jpg&&/sdcard/b.jpg" yields two themes. Empty pieces and paths not
        // starting with "/" are skipped.
        String data = configHelper.getString("skin_uris", null);
        if (!TextUtils.isEmpty(data)) {
            String[] uris = data.split("&&");
            for (String uri : uris) {
                if (!TextUtils.isEmpty(uri) && uri.startsWith("/")) {
                    PictureColorTheme colorTheme = new PictureColorTheme();
                    colorTheme.setPicturePath(uri);
                    colorTheme.setThemeColor(0xffffda48);
                    colorTheme.setPresetColor(0xffffda48);
                    result.add(colorTheme);
                }
            }
        }
        return result;
    }

    public PictureColorTheme deletePicture(PictureColorTheme colorTheme) {
        List<PictureColorTheme> themes = getCustomPictures();
        // Removal depends on PictureColorTheme.equals, and the list is rewritten only when an
        // entry was actually removed.
        if (themes.remove(colorTheme)) {
            saveCustomPictures(themes);
        }
        String themCurrent = prefs.getString("key_theme_url", null);
        // 当前在使用删除的主题
        if (StringUtil.equals(colorTheme.getPicturePath(), themCurrent)) {
            // Theme colors are reset unless a gradient is active. When a picture theme is active,
            // the type becomes the default's. In night mode, theme_type_last is pointed at the
            // default instead, so leaving night mode shows it.
            int type = prefs.getInt("key_theme_type", 2);
            PictureColorTheme newTheme = getDefaultSkin();
            Map<String, Object> data = new HashMap<>();
            data.put("theme_blur", newTheme.getSampleSize());
            data.put("key_theme_url", newTheme.getPicturePath());
            data.put("theme_overlay_color", newTheme.getMaskColor());
            if (type != 1) {
                data.put("key_theme_preset_color", newTheme.getPresetColor());
                data.put("key_theme_color", newTheme.getThemeColor());
            }
            if (type != 99 && type != 1) {
                data.put("key_theme_type", newTheme.getType());
            } else if (type == 99) {
                data.put("theme_type_last", newTheme.getType());
            }
            prefs.putAll(data);
            // The default skin is returned only when a picture theme was in use. For gradient or
            // night mode, and when the deleted picture was not current, the result is null.
            if (type != 99 && type != 1) {
                return newTheme;
            }
        }
        return null;
    }

    public void saveCustomPictures(List list) {
        StringBuilder builder = new StringBuilder();
        for (PictureColorTheme item : (List<PictureColorTheme>) list) {
            // Only non-null entries with source type 1 are stored.
            if (item == null || item.getSourceType() != 1) continue;
            builder.append(item.getPicturePath());
            builder.append("&&");
        }
        int len = builder.length();
        // Drops the trailing "&&", so "/a" and "/b" become "/a&&/b". An empty list stores an empty
        // string.
        if (len > 2) {
            builder.delete(len - 2, len);
        }
        new Preferences("skinconfig").putString("skin_uris", builder.toString());
    }

    public void replacePicture(PictureColorTheme deletedTheme, PictureColorTheme newTheme) {
        List<PictureColorTheme> themes = getCustomPictures();
        // A matching entry keeps its position and takes the new path; otherwise the new theme is
        // put first. Serialization then follows the same rules as saveCustomPictures.
        PictureColorTheme exists = ListUtil.find(themes, o -> StringUtil.equals((o).getPicturePath(), deletedTheme.getPicturePath()));
        if (exists != null) {
            exists.setPicturePath(newTheme.getPicturePath());
        } else {
            themes.add(0, newTheme);
        }
        StringBuilder builder = new StringBuilder();
        for (PictureColorTheme item : themes) {
            if (item == null || item.getSourceType() != 1) continue;
            builder.append(item.getPicturePath());
            builder.append("&&");
        }
        int len = builder.length();
        if (len > 2) {
            builder.delete(len - 2, len);
        }
        new Preferences("skinconfig").putString("skin_uris", builder.toString());
    }

    public void saveFromGroups(List allCategories) {
        // Only the group flagged isAll is saved. Without one, the stored pictures stay as they
        // are.
        ThemeGroup all = (ThemeGroup) ListUtil.find(allCategories, o -> ((ThemeGroup) o).isAll());
        if (all != null) {
            saveCustomPictures(all.getPictures());
        }
    }

    public void setNightMode(boolean enabled) {
        int type = prefs.getInt("key_theme_type", 1);
        // Returns early when the stored state already matches, for example when enabling while the
        // type is already 99.
        if (enabled == (type == 99)) return;
        Map<String, Object> data = new HashMap<>();
        if (enabled) {
            data.put("theme_type_last", type);
            data.put("key_theme_type", 99);
        } else {
            // Restores the type saved when night mode was turned on, or 1 if none was saved.
            data.put("key_theme_type", prefs.getInt("theme_type_last", 1));
        }
        prefs.putAll(data);
        // loadSkin must run after putAll because it reads the type just written. prepare then runs
        // off the main thread, and applySkin is posted back to it.
        PictureColorTheme colorTheme = loadSkin();
        TaskExecutor.getInstance().execute(() -> {
            colorTheme.prepare(AppManager.getInstance().getApplication());
            MainHandler.getInstance().post(() -> applySkin(colorTheme));
        });
    }

    public void changeThemeColor(int color) {
        SkinAttributes skinAttributes = getCurrentSkin();
        // Only the theme color is persisted. The current skin object is modified in place before
        // changeSkin receives it.
        skinAttributes.setThemeColor(color);
        Map<String, Object> data = new HashMap<>();
        data.put("key_theme_color", color);
        prefs.putAll(data);
        changeSkin(skinAttributes, false, true);
    }

	/**
	 * Fifteen ARGB colors; the second one is the default theme color used throughout this class.
	 */
	public static final int[] presetColors = new int[]{
            0xffff9aa8,
            0xffffda48,
            0xff6fe3f1,
            0xffff9627,
            0xff0ccf8d,
            0xffd99fff,
            0xff66e5ba,
            0xfff568aa,
            0xff8c57ff,
            0xfff54141,
            0xffffe47a,
            0xff16b7e1,
            0xff39e166,
            0xff3d5afe,
            0xffe44bfe};

	
	public static int defaultPicRes(boolean dark) {
		// Picks the dark variant of the default picture when dark is true.
		return dark ? R.drawable.default_pic_v_b : R.drawable.default_pic_v;
	}

}
