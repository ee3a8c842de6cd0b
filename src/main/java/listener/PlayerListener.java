package listener;

import skin.SkinAttributes;

/**
 * The root of the listeners that AudioController keeps: every registered listener can be told
 * about a changed skin (ThemeManager walks AudioController's listeners with it).
 */
public interface PlayerListener {

    /** The skin changed; screens that paint themselves reapply it. */
    default void onThemeChanged(SkinAttributes skinAttributes) {
    }
}
