package popupwindow;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.music.activity.base.BaseActivity;

import skin.SkinManager;

/**
 * A popup window with a layout of its own (getLayoutRes), shown next to an anchor view. Subclasses
 * that need their fields for the content pass initNow = false and call init themselves.
 */
public abstract class BaseAnchorPopup {
    protected final BaseActivity activity;
    protected PopupWindow popupWindow;
    protected View contentView;
    /** The view the popup was last shown at. */
    protected View anchorView;

    public BaseAnchorPopup(BaseActivity activity, boolean initNow) {
        this.activity = activity;
        if (initNow) {
            init();
        }
    }

    protected void init() {
        contentView = LayoutInflater.from(activity).inflate(getLayoutRes(), null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
        popupWindow.setOutsideTouchable(isOutsideTouchable());
        popupWindow.setBackgroundDrawable(getBackground());
        if (getAnimStyle() != 0) {
            popupWindow.setAnimationStyle(getAnimStyle());
        }
    }

    protected abstract int getLayoutRes();

    /** The popup's background; by default the current skin's popup background. */
    protected Drawable getBackground() {
        return SkinManager.getInstance().getCurrentSkin().getPopupBackground();
    }

    protected boolean isFocusable() {
        return true;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    /** Window animation style resource; 0 keeps the system's. */
    protected int getAnimStyle() {
        return 0;
    }

    public void show(View anchor) {
        if (popupWindow == null) {
            init();
        }
        anchorView = anchor;
        showAt(anchor);
    }

    /** Places the popup; by default right under the anchor. */
    protected void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
