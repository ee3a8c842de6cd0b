/*
 * Watches raw touch events for the activity and shows the equalizer enable popup when the user
 * taps, without dragging, inside one of the registered views. This happens only while a select box
 * is set and not selected. A down event records where the press started and whether it landed in a
 * registered view outside the toolbar. A matching up event within the touch slop then opens the
 * popup. Events are never consumed.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import free.mediaplayer.mp3.audio.music.R;

import app.theme.ThemeManager;
import popup.EqualizerEnablePopup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectBoxTouchHandler {
    private final BaseActivity activity;
    private SelectBox selectBox;
    /**
     * The platform's scaled touch slop in pixels, used as the largest finger movement that still
     * counts as a tap.
     */
    private final float touchSlop;
    private float downX;
    private float downY;
    private boolean enabled = true;
    private int menuColor;
    /**
     * Passed through to the popup; it starts true and nothing shown here changes it.
     */
    private boolean showFlag = true;
    private boolean pressInside;
    private View toolbarView;
    private final List exemptViews;

    public SelectBoxTouchHandler(BaseActivity activity) {
        this.activity = activity;
        this.exemptViews = new ArrayList();
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Uses screen coordinates from getLocationOnScreen so they match the raw event coordinates;
     * edges count as inside.
     */
    private boolean isInsideExemptView(float x, float y) {
        int[] location = new int[2];
        Iterator<View> it = this.exemptViews.iterator();
        while (it.hasNext()) {
            View view = it.next();
            view.getLocationOnScreen(location);
            int left = location[0];
            int width = left + view.getWidth();
            int top = location[1];
            int height = top + view.getHeight();
            if (x >= left && x <= width && y >= top && y <= height) {
                return true;
            }
        }
        return false;
    }

    private boolean isInsideToolbar(float x, float y) {
        // Falls back to looking up R.id.toolbar in the activity on every call while no toolbar
        // view has been set.
        View view = this.toolbarView;
        if (view == null) {
            AppCompatActivity baseActivity = this.activity;
            if (baseActivity != null) {
                view = baseActivity.findViewById(R.id.toolbar);
            }
        }
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int width = left + view.getWidth();
            int top = location[1];
            int height = top + view.getHeight();
            return x >= left && x <= width && y >= top && y <= height;
        }
        return false;
    }

    public void addExemptViews(View... views) {
        for (View view : views) {
            this.exemptViews.add(view);
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        View view;
        if (this.enabled && (view = this.selectBox) != null) {
            // While the select box is selected, taps never open the popup.
            if (view.isSelected()) {
                return false;
            }
            if (motionEvent.getAction() == 0) {
                this.downX = motionEvent.getRawX();
                this.downY = motionEvent.getRawY();
                // The toolbar check runs first, so a press on the toolbar is ignored even if a
                // registered view overlaps it.
                if (isInsideToolbar(this.downX, this.downY)) {
                    this.pressInside = false;
                } else {
                    this.pressInside = isInsideExemptView(this.downX, this.downY);
                }
            } else if (motionEvent.getAction() == 1 && this.pressInside) {
                // Movement is measured from the down point. A move of 3px by 4px gives a distance
                // of 5, which counts as a tap whenever the slop is at least 5.
                float rawX = motionEvent.getRawX() - this.downX;
                float rawY = motionEvent.getRawY() - this.downY;
                if (((float) Math.sqrt((rawX * rawX) + (rawY * rawY))) <= this.touchSlop) {
                    int color = this.menuColor;
                    // A menuColor of 0 means unset, so the current skin's theme color is used
                    // instead.
                    if (color == 0) {
                        color = ThemeManager.getInstance().getCurrentSkin().getThemeColor();
                    }
                    new EqualizerEnablePopup(this.activity, color, this.showFlag).show(this.selectBox);
                }
            }
        }
        // Always returns false, so the activity still delivers the event to its normal handling.
        return false;
    }

    public void setSelectBox(SelectBox selectBox) {
        this.selectBox = selectBox;
    }
}
