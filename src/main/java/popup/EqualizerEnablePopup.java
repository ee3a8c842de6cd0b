/*
 * Shows a small non-focusable popup with the equalizer-enable layout as a drop-down below an
 * anchor view, drawn on a 4dp rounded background in the colour given at construction. Before
 * showing, the scrollable flag picks one of two side steps. When it is set and the anchor has
 * scrolled off the top of the screen, the nearest ancestor that can still scroll up is scrolled
 * back to the top. When it is clear, an EqualizerEvent is posted through AudioController instead.
 */
package popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import app.event.EqualizerEvent;

import popupwindow.BaseAnchorPopup;

import util.ActivityLauncher;
import util.DensityUtils;
import util.DrawableUtils;

public class EqualizerEnablePopup extends BaseAnchorPopup {

    /**
     * Selects the branch in showAt: true tries to bring a hidden anchor back into view, false
     * posts an EqualizerEvent.
     */
    private final boolean scrollable;

    private final int color;

    public EqualizerEnablePopup(BaseActivity activity, int color, boolean scrollable) {
        super(activity, true);
        this.color = color;
        this.scrollable = scrollable;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected Drawable getBackground() {
        return DrawableUtils.createRoundedDrawable(DensityUtils.dp2px(activity, 4), color);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return true;
    }

    @Override
    protected void showAt(View anchor) {
        int[] location = new int[2];
        // These are screen coordinates, so a negative y means the anchor's top lies above the
        // visible screen.
        anchor.getLocationOnScreen(location);
        if (scrollable) {
            if (location[1] < 0) {
                // Anchor is above the screen: scroll the first vertically scrollable parent back to the top
                View scroll = anchor;
                while (true) {
                    ViewParent parent = scroll.getParent();
                    // The walk stops at the view root, whose parent is not a View; if no ancestor
                    // can scroll up, nothing is scrolled.
                    if (!(parent instanceof View)) {
                        break;
                    }
                    scroll = (View) parent;
                    // Only a parent that can still scroll up counts. A parent already at its
                    // top is skipped.
                    if (scroll.canScrollVertically(-1)) {
                        scroll.scrollTo(0, 0);
                        break;
                    }
                }
            }
        } else {
            AudioController.getInstance().postEvent(new EqualizerEvent());
        }
        // Drops the popup 8dp below the anchor. In right-to-left layouts the x offset of minus the
        // anchor width shifts it left by that width.
        popupWindow.showAsDropDown(anchor, ActivityLauncher.isRtl(activity) ? -anchor.getWidth() : 0, DensityUtils.dp2px(activity, 8));
    }
}
