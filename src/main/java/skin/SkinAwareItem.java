package skin;

import android.view.View;

/**
 * Applies one skin attribute to one view. The tag is the view's skin key (its String tag, or the key
 * given to SkinManager.setSkinTag); returns true when the view has been handled.
 */
public interface SkinAwareItem {

    boolean applySkin(SkinAttributes attributes, Object tag, View view);
}
