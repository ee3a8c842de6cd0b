package app.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.music.activity.base.BaseActivity;

import app.core.BaseDialogFragment;
import app.theme.RoundCornerDrawable;

import skin.SkinAttributes;

import util.DensityUtils;

/**
 * A dialog that rises from the bottom edge: full width, rounded top corners, and closed by dragging
 * it down. Subclasses give their content through onCreateContentView. Dragging is off while
 * setSwipeEnabled(false) is in force or while the content reports a touch of its own
 * (setContentTouching), for example a seek bar being dragged.
 */
public abstract class BaseDialog extends BaseDialogFragment<BaseActivity> {
    private SwipeLayout swipeLayout;
    private boolean swipeEnabled = true;
    private boolean contentTouching;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        swipeLayout = new SwipeLayout(inflater.getContext());
        View content = onCreateContentView(inflater, swipeLayout, savedInstanceState);
        if (content.getParent() == null) {
            swipeLayout.addView(content);
        }
        return swipeLayout;
    }

    /** The dialog's own content, placed in the draggable container. */
    /**
     * Told when the work this dialog waits for has ended.
     */
    public void onFinished(boolean successful) {
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Corner radii of the background, 8 values as for GradientDrawable: by default the two top
     * corners are rounded by 12dp.
     */
    protected float[] getCornerRadii() {
        float r = DensityUtils.dp2px(activity, 12.0f);
        return new float[]{r, r, r, r, 0, 0, 0, 0};
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        setSwipeEnabled(enabled);
    }

    /** The content is being touched by a control that needs the vertical drags itself. */
    public void setContentTouching(boolean touching) {
        contentTouching = touching;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        if (swipeLayout != null) {
            swipeLayout.setBackground(createContentBackground(skinAttributes));
        }
        super.onThemeChanged(skinAttributes);
    }

    private Drawable createContentBackground(SkinAttributes skinAttributes) {
        return new RoundCornerDrawable(skinAttributes.getDialogBackground(), getCornerRadii());
    }

    @Override
    public void onDestroyView() {
        swipeLayout = null;
        super.onDestroyView();
    }

    /** Follows a downward drag and dismisses the dialog when it is let go past a third of its height. */
    private class SwipeLayout extends FrameLayout {
        private final int touchSlop;
        private float downY;
        private boolean dragging;

        SwipeLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private boolean canSwipe() {
            return swipeEnabled && !contentTouching;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getRawY();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canSwipe()
                    && ev.getRawY() - downY > touchSlop
                    && !canScrollUp(this, (int) ev.getRawX(), (int) ev.getRawY())) {
                dragging = true;
            }
            return dragging;
        }

        private boolean canScrollUp(View view, int rawX, int rawY) {
            if (view.getVisibility() != VISIBLE) {
                return false;
            }
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            if (rawX < loc[0] || rawX >= loc[0] + view.getWidth()
                    || rawY < loc[1] || rawY >= loc[1] + view.getHeight()) {
                return false;
            }
            if (view.canScrollVertically(-1)) {
                return true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (canScrollUp(group.getChildAt(i), rawX, rawY)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (canSwipe()) {
                        setTranslationY(Math.max(0, ev.getRawY() - downY));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (getTranslationY() > getHeight() / 3f) {
                        dismissAllowingStateLoss();
                    } else {
                        animate().translationY(0).setDuration(150).start();
                    }
                    return true;
                default:
                    return super.onTouchEvent(ev);
            }
        }
    }
}
