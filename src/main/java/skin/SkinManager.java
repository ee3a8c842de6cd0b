package skin;

import android.view.View;
import android.view.ViewGroup;

import theme.MusicThemeConfig;

/**
 * Holds the current skin and carries it to views. A view takes part through its skin key: its
 * String tag (android:tag or View.setTag), which the screen's own SkinAwareItem may handle first;
 * otherwise the manager's default item (getSkinAwareItem) applies the colours for that key.
 */
public abstract class SkinManager {
    private static SkinManager instance;
    private SkinAttributes currentSkin;
    private MusicThemeConfig config;

    /**
     * The last manager created stands for the app; the app creates it through
     * app.theme.ThemeManager.getInstance().
     */
    protected SkinManager() {
        instance = this;
    }

    public static SkinManager getInstance() {
        return instance;
    }

    /**
     * Sets the config; with loadNow the stored skin is read at once instead of on first use.
     */
    public void init(MusicThemeConfig config, boolean loadNow) {
        this.config = config;
        if (loadNow) {
            getCurrentSkin();
        }
    }

    public MusicThemeConfig getConfig() {
        if (config == null) {
            config = new MusicThemeConfig();
        }
        return config;
    }

    /**
     * The default applier of skin keys to views.
     */
    public abstract SkinAwareItem getSkinAwareItem();

    /**
     * Called after the current skin changed, to let open screens reapply it.
     */
    public abstract void onSkinChanged(SkinAttributes attributes);

    protected abstract void saveSkin(SkinAttributes attributes);

    public abstract SkinAttributes getDefaultSkin();

    /**
     * Reads the stored skin.
     */
    protected abstract SkinAttributes loadSkin();

    public synchronized SkinAttributes getCurrentSkin() {
        if (currentSkin == null) {
            currentSkin = loadSkin();
            if (currentSkin == null) {
                currentSkin = getDefaultSkin();
            }
        }
        return currentSkin;
    }

    /**
     * Makes attributes the current skin, stores it when save is set and tells the open screens when
     * notify is set.
     */
    public void changeSkin(SkinAttributes attributes, boolean save, boolean notify) {
        if (attributes == null) {
            return;
        }
        synchronized (this) {
            currentSkin = attributes;
        }
        if (save) {
            saveSkin(attributes);
        }
        if (notify) {
            onSkinChanged(attributes);
        }
    }

    /**
     * Changes to the given skin, stores it and tells the open screens.
     */
    public void applySkin(SkinAttributes attributes) {
        changeSkin(attributes, true, true);
    }

    /**
     * Applies the current skin to view and all its children.
     */
    public void applySkin(View view) {
        applySkin(view, getCurrentSkin(), null);
    }

    public void applySkin(View view, SkinAwareItem item) {
        applySkin(view, getCurrentSkin(), item);
    }

    /**
     * Applies attributes to every tagged view of the tree under view. item (may be null) is asked
     * first; when it does not handle a view, the default item does.
     */
    public void applySkin(View view, SkinAttributes attributes, SkinAwareItem item) {
        if (view == null) {
            return;
        }
        if (attributes == null) {
            attributes = getCurrentSkin();
        }
        Object tag = view.getTag();
        if (tag != null) {
            applyTag(view, attributes, item, tag);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i), attributes, item);
            }
        }
    }

    /**
     * Applies the current skin to one view under the given key through item, whatever the view's
     * own tag.
     */
    public void setSkinTag(View view, SkinAwareItem item, Object tag) {
        if (view == null) {
            return;
        }
        applyTag(view, getCurrentSkin(), item, tag);
    }

    private void applyTag(View view, SkinAttributes attributes, SkinAwareItem item, Object tag) {
        if (item != null && item.applySkin(attributes, tag, view)) {
            return;
        }
        SkinAwareItem defaultItem = getSkinAwareItem();
        if (defaultItem != null && defaultItem != item) {
            defaultItem.applySkin(attributes, tag, view);
        }
    }

    // Other names the screens use for the members above.

    public SkinAttributes getCurrentTheme() { return getCurrentSkin(); }

    public SkinAttributes getSkinAttributes() { return getCurrentSkin(); }

    public SkinAttributes getSkin() { return getCurrentSkin(); }

    public SkinAttributes getTheme() { return getCurrentSkin(); }

    public void applyTheme(SkinAttributes attributes) { applySkin(attributes); }

    public void applyTheme(View view) { applySkin(view); }

    public void applyTheme(View view, SkinAwareItem item) { applySkin(view, item); }

    public void applyTheme(View view, SkinAttributes attributes, SkinAwareItem item) { applySkin(view, attributes, item); }

    public void applyTheme(View view, SkinAwareItem item, Object tag) { setSkinTag(view, item, tag); }

    public void refreshSkin(View view) { applySkin(view); }

    public void applyItemTheme(View view) { applySkin(view); }

    public void registerView(View view, SkinAwareItem item) { applySkin(view, item); }

    public void applyStyle(View view, SkinAwareItem item, Object tag) { setSkinTag(view, item, tag); }

    public void setViewAttribute(View view, SkinAwareItem item, Object tag) { setSkinTag(view, item, tag); }
}
